package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.core.xml.FormInfo;
import com.yh.zenrovo.xml.PrintPreferences;

import lombok.Data;

/**
 * 一次转换的设置，转换与组装共用
 */
@Data
public class ConvertContext {
    /**
     * 完整模式：转换写出完整的 DocBody，组装逐个文档处理；否则只写文档属性片段，组装只处理第一个文档
     */
    private boolean completeMode;
    /** 输出格式，如 ofd、tiff */
    private String outputFormat = "ofd";
    /** 入口文件在包内的路径 */
    private String documentPath = "OFD.xml";
    /** 文档属性文件（XML，子节点为 Title、Author 等），可为null */
    private String docInfoFile;
    /** 权限与打印设置，可为null */
    private PrintPreferences printPreferences;
    /** 表单，可为null */
    private FormInfo formInfo;
}
