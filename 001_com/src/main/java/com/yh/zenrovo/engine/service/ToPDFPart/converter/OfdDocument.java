package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.font.PDFont;

import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Document;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Page;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.PageAnnot;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Res;

/**
 * OFD包中的一个文档（DocBody）及转换时用到的内容，由 OfdReader 填写
 */
public class OfdDocument
{
    // Document.xml
    public Document document;

    // 页面ID到该页批注，无批注时为 null
    public Map<Long, PageAnnot> annotations;

    // 文档的印章，无签章时为 null
    public List<SealEntry> seals;

    // 模板页ID到模板页内容
    public Map<Long, Page> templates = new HashMap<>();

    // PublicRes 与 DocumentRes 合并后的资源
    public Res resources = new Res();

    // 字体ID到已加载的PDF字体（找不到字体时存 null）
    public Map<Long, PDFont> loadedFonts = new HashMap<>();

    // 所在OFD包的文件（包内路径到内容），字体和图像从这里读取
    Map<String, byte[]> files;

    // Document.xml 所在目录
    String docDir;

    // 字体、多媒体资源ID到包内文件路径
    Map<Long, String> resourceFiles = new HashMap<>();
}
