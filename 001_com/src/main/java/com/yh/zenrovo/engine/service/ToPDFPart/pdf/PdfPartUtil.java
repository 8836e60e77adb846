package com.yh.zenrovo.engine.service.ToPDFPart.pdf;

/**
 * PDF部件工具；其类加载器用于读取类路径上的字体
 */
public class PdfPartUtil {
}
