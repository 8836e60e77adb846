/*
 * Converts OFD packages to a PDF with PDFBox. convertPages loads the package through OfdReader and
 * maps OFD page IDs to indexes. It then renders each page with renderPage, which draws highlight
 * annotations, page layers and templates, seals, and then other annotations into one content
 * stream per page. Path, text and image objects go through drawPath, drawText and drawImage, which
 * turn OFD millimetres with y pointing down into PDF points with y up by flipping against
 * pageBox.height. The instance keeps mutable state across these calls: the current page box, one
 * scratch rectangle reused for every boundary, the page ID maps and several font caches, all tied
 * to the PDDocument of the current conversion. Outlines are built after the pages so they can
 * point at them.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import com.levigo.jbig2.JBIG2ImageReader;
import com.levigo.jbig2.JBIG2ImageReaderSpi;
import com.levigo.jbig2.io.DefaultInputStreamFactory;
import com.yh.zenrovo.engine.service.ToPDFPart.glyphs.CidCffGlyphSource;
import com.yh.zenrovo.engine.service.ToPDFPart.glyphs.GlyphSource;
import com.yh.zenrovo.engine.service.ToPDFPart.glyphs.TrueTypeGlyphSource;
import com.yh.zenrovo.engine.service.ToPDFPart.glyphs.Type1GlyphSource;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTCGTransform;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTClip;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTColor;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTDest;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTGraphicUnit;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTOutlineElem;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTPageArea;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTPageBlock;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTPath;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Outlines;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Page;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.PageAnnot;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Pages;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Res;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.TextCode;
import com.yh.zenrovo.engine.service.OfdSettings;
import com.yh.zenrovo.engine.service.pdf.PdfExtractor;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ErrorLog;

import java.awt.Graphics;
import java.awt.color.ColorSpace;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ColorConvertOp;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;
import javax.imageio.stream.ImageInputStream;

import org.apache.commons.lang3.StringUtils;
import org.apache.fontbox.ttf.CmapLookup;
import org.apache.fontbox.ttf.CmapSubtable;
import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType0;
import org.apache.pdfbox.pdmodel.font.PDCIDFontType2;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDTrueTypeFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1CFont;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.util.Matrix;
import org.dom4j.Element;

/**
 * OFD文件转换为PDF基本组件类
 * <p>
 * 实现OFD文件的内容渲染、字体处理、图像处理等核心功能
 * <p>
 * 主要功能包括：
 * - 页面内容渲染
 * - 文本和字体处理
 * - 图像和路径渲染
 * - 批注和印章处理
 * - 大纲（书签）生成
 * - 剪切、变换等高级功能
 * 
 */
public class OfdToPdfConverter
{
    // 毫米转换为磅的转换系数
    private final static float MM_TO_PT = 2.8346457F;
    
    // 设置系统属性，使用KcmsServiceProvider进行颜色管理
    static
    {
        // The property is process-wide and is set once, when the class initialises, ahead of the
        // ColorConvertOp uses in drawImage and drawSeals.
        System.setProperty("sun.java2d.cmm", "sun.java2d.cmm.kcms.KcmsServiceProvider");
    }

    // 默认字体，用于找不到指定字体时的回退字体
    private static TrueTypeFont defaultFont;

    static
    {
        // 尝试加载默认的SimSun字体
        try
        {
            // Parsed once per class load and shared by every instance; convertPages wraps it in a
            // new PDType0Font for each output document.
            InputStream ttfStream = OfdToPdfConverter.class.getClassLoader().getResourceAsStream("SimSun.ttf");
            TTFParser ttfParser = new TTFParser();
            defaultFont = ttfParser.parse(ttfStream);
        }
        catch (Exception e)
        {
            // The failure is only printed; the class still loads, with defaultFont left null.
            e.printStackTrace();
        }
    }

    // OFD文档阅读器
    private OfdReader ofdReader;

    // PDF文档对象
    private PDDocument pdDocument;

    // 当前页面边界（单位：磅）
    private Rectangle2D.Float pageBox;
    
    /**
     * 复用的矩形对象，用于解析各图元的边界
     */
    private final Rectangle2D.Float scratchBox = new Rectangle2D.Float();

    // 页码到索引的映射表（ID到索引的映射）
    private final Map<Long, Integer> pageIndexById = new HashMap<>();

    // 索引到页码ID的反向映射表
    private final Map<Integer, Long> pageIdByIndex = new HashMap<>();

    // 回退字体，用于找不到指定字体时使用
    private PDFont fallbackFont;

    // 字体缓存，避免重复加载同一字体
    private final Map<String, PDFont> fontCache = new HashMap<>();

    // TTC字体文件的字体列表映射
    private final Map<String, List<TrueTypeFont>> ttcFontsByFile = new HashMap<>();

    // TTC集合列表，用于资源管理
    private final List<TrueTypeCollection> ttcCollections = new ArrayList<>();

    // 字体到字形源的缓存
    private final Map<PDFont, GlyphSource> glyphSourceCache = new HashMap<>();

    // 查找字体的方法
    private PDFont findFont(PDDocument doc, String fontFamily)
    {
        // 首先检查缓存
        PDFont cached = fontCache.get(fontFamily);
        // Results are cached by family name, for both collection faces and plain files; lookups
        // that fail return null without being cached, so they are tried again on the next call.
        if (cached != null)
        {
            return cached;
        }

        try
        {
            // 查找字体文件路径
            String fontPath = FontPathResolver.findFontFile(fontFamily);
            // FontPathResolver decides whether a family maps to a file; null here means no font,
            // and drawText then falls back to fallbackFont.
            if (fontPath == null)
                return null;

            // 检查是否为TTC文件
            if (fontPath.toLowerCase().endsWith(".ttc") || fontPath.toLowerCase().endsWith(".otc"))
            {
                // 如果还没有加载此TTC文件的字体
                if (!ttcFontsByFile.containsKey(fontPath))
                {
                    // The list is registered before the collection is read, so each collection
                    // file is parsed at most once per conversion even when later lookups in it
                    // miss; if processAllFonts throws, the partly filled list stays registered.
                    List<TrueTypeFont> collectionFonts = new ArrayList<>();
                    ttcFontsByFile.put(fontPath, collectionFonts);

                    TrueTypeCollection ttc = new TrueTypeCollection(new File(fontPath));
                    ttcCollections.add(ttc); // 跟踪以便关闭时清理

                    // 在回调中收集字体
                    ttc.processAllFonts(collectionFonts::add);
                }

                // 查找此集合中匹配的字体
                for (TrueTypeFont font : ttcFontsByFile.get(fontPath))
                {
                    // A face matches only when one of its full-name or PostScript-name records, in
                    // the default, US English (1033) or simplified Chinese (2052) language, equals
                    // fontFamily exactly, case included.
                    for (NameRecord name : font.getNaming().getNameRecords())
                    {
                        // 检查全名（ID 4）或PostScript名称（ID 6）
                        int nameId = name.getNameId();
                        int languageId = name.getLanguageId();
                        // 默认、英文或简体中文
                        if ((languageId == 0 || languageId == NameRecord.LANGUAGE_WINDOWS_EN_US || languageId == 2052)
                                && (nameId == NameRecord.NAME_FULL_FONT_NAME || nameId == NameRecord.NAME_POSTSCRIPT_NAME))
                        {
                            if (name.getString().equals(fontFamily))
                            {
                                // The third argument embeds a subset, so only the glyphs this
                                // document uses are written into the PDF.
                                PDType0Font type0Font = PDType0Font.load(doc, font, true);
                                fontCache.put(fontFamily, type0Font);
                                return type0Font;
                            }
                        }
                    }
                }

                // A miss inside a collection is not cached, so the next call with this name scans
                // the already loaded faces again.
                return null; // 在TTC中找不到字体
            }
            else
            {
                // 对TTF/OTF文件使用常规路径
                PDType0Font type0Font = PDType0Font.load(doc, new File(fontPath));
                fontCache.put(fontFamily, type0Font);
                return type0Font;
            }
        }
        catch (Exception e)
        {
            // Any load error is printed and treated like a missing font, leaving the choice of a
            // fallback to the caller.
            e.printStackTrace();
            return null;
        }
    }

    // 在PDF文档关闭后调用，清理TTC资源
    private void closeCollections() throws Exception
    {
        // Clearing fontCache here also drops PDFont objects tied to the closed document, so a
        // later conversion on this instance loads fonts into its own new document.
        for (TrueTypeCollection ttc : ttcCollections)
        {
            ttc.close();
        }
        fontCache.clear();
        ttcFontsByFile.clear();
    }

    /**
     * 构造函数
     * 在构造函数中解析并缓存页面大小
     * 
     * @param doc PDF文档对象
     */
    public OfdToPdfConverter(PDDocument doc)
    {
        // PdfExtractor supplies the first page's media box in points; it seeds pageBox so the
        // drawing helpers have a page height to flip against, and renderPage replaces it for each
        // page it draws.
        PDRectangle pageSize = PdfExtractor.firstPageMediaBox(doc);
        pageBox = new Rectangle2D.Float(0, 0, pageSize.getWidth(), pageSize.getHeight());
    }

    /**
     * 默认构造函数
     */
    public OfdToPdfConverter()
    {

    }

    // --- 公开接口方法 ---

    /**
     * 转换OFD文件为PDF
     * 
     * @param ofdFile   OFD文件
     * @param outStream 输出流
     * @return 转换的页数
     * @throws Throwable 转换异常
     */
    public int convert(File ofdFile, OutputStream outStream) throws Throwable
    {
        // Bounds of -1 select every page of each OFD document, mode "0" maps to DEFAULT, and no
        // settings are passed.
        return convertPages(ofdFile, outStream, -1, -1, "0", null);
    }

    /**
     * 转换OFD文件为PDF（带设置）
     * 
     * @param ofdFile   OFD文件
     * @param outStream 输出流
     * @param mode      渲染模式
     * @param settings  转换设置
     * @return 转换的页数
     * @throws Throwable 转换异常
     */
    public int convertWithSettings(File ofdFile, OutputStream outStream, String mode, OfdSettings settings)
            throws Throwable
    {
        // Same as convert, but the caller chooses the mode code, which renderPage maps through
        // RenderMode.fromCode for every page.
        return convertPages(ofdFile, outStream, -1, -1, mode, settings);
    }

    /**
     * 核心页面转换处理方法
     * 
     * @param ofdFile       OFD文件
     * @param outStream     输出流
     * @param firstPage     开始页码
     * @param lastPageIndex 结束页码索引
     * @param mode          渲染模式
     * @param settings      转换设置
     * @return 转换的页数
     * @throws Throwable 转换异常
     */
    private int convertPages(File ofdFile, OutputStream outStream, int firstPage, int lastPageIndex, String mode,
            OfdSettings settings) throws Throwable
    {
        // A fresh PDDocument for each call; every font, image and page created below belongs to
        // it, which is why the fallback font is loaded again for each conversion.
        this.pdDocument = new PDDocument();
        int pageCount = 0;

        // 初始化默认字体
        try
        {
            // 加载默认字体
            fallbackFont = PDType0Font.load(pdDocument, defaultFont, true);
        }
        catch (Exception e)
        {
            // If this load fails the exception is printed and fallbackFont is not assigned in this
            // call.
            e.printStackTrace();
        }

        this.ofdReader = new OfdReader();
        try
        {
            // load must succeed before getDocuments and loadPages are used; if it throws, the
            // finally block still closes the empty PDDocument and the reader.
            ofdReader.load(ofdFile);

            // 遍历OFD文档中的所有文档
            for (OfdDocument document : ofdReader.getDocuments())
            {
                // 获取OFD文档页面列表
                List<Pages.Page> ofPages = document.document.getPages().getPage();

                // Negative bounds mean from the first page and up to the last page; an upper bound
                // past the end is clamped to the page count.
                if (firstPage < 0)
                    firstPage = 0;
                if (lastPageIndex < 0 || lastPageIndex > ofPages.size())
                    lastPageIndex = ofPages.size();

                // The count adds lastPageIndex, the exclusive upper bound; with firstPage at 0, as
                // on both public paths, that equals the number of pages taken from this document.
                pageCount += lastPageIndex;

                // 构建页面ID和索引的映射
                for (int i = firstPage; i < lastPageIndex; i++)
                {
                    // The maps let buildOutline turn a destination page ID into a PDF page index
                    // and let renderPage find a page's annotations and seals by index.
                    Pages.Page page = ofPages.get(i);
                    pageIndexById.put(page.getID(), i);
                    pageIdByIndex.put(i, page.getID());
                }

                // 加载文档的所有页面内容
                List<Page> contentOfPages = ofdReader.loadPages(document);

                ExecutorService threadPool = Executors.newFixedThreadPool(DocumentUtil.threadCount + 1);
                List<Callable<String>> threadList = Collections.synchronizedList(new ArrayList<>());

                // 遍历渲染每一页
                for (int i = firstPage; i < lastPageIndex; i++)
                {
                    // Pages are rendered one at a time on this thread, in order, so pdDocument
                    // receives its pages in OFD page order.
                    int pageIndex = i;
                    Page pageContent = contentOfPages.get(pageIndex);
                    try
                    {
                        renderPage(document, pageContent, pageIndex, mode);
                    }
                    catch (Throwable e)
                    {
                        // A failing page is printed and the loop goes on; if the failure came
                        // after renderPage added the PDF page, that page stays in the output with
                        // whatever was drawn before the error.
                        e.printStackTrace();
                    }
                }

                try
                {
                    threadPool.invokeAll(threadList);
                    threadPool.shutdownNow();
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 处理文档目录大纲
                Outlines outlines = document.document.getOutlines();
                // Each OFD document that has outlines installs a new outline root, replacing one
                // set by an earlier document; the tree starts with one top-level item that
                // buildOutline fills from the first bookmark and extends with siblings.
                if (outlines != null)
                {
                    PDDocumentOutline documentOutline = new PDDocumentOutline();
                    pdDocument.getDocumentCatalog().setDocumentOutline(documentOutline);
                    List<CTOutlineElem> bookmarkList = outlines.getOutlineElem();
                    PDOutlineItem parentsFirst = new PDOutlineItem();
                    documentOutline.addLast(parentsFirst);
                    buildOutline(bookmarkList, parentsFirst);
                    // Opening the first item and the root makes viewers show the top level and
                    // this first entry expanded.
                    parentsFirst.openNode();
                    documentOutline.openNode();
                }

                // 后续文档使用其完整页数
                lastPageIndex = -1;
            }

            // Saving happens before the finally block, so font subsets are built and written while
            // the font collections and the OFD reader are still open.
            pdDocument.save(outStream);
        }
        finally
        {
            // Closing runs in the order document, font collections, reader; each close runs only
            // if the one before it returned normally.
            pdDocument.close();

            // TTC集合资源在保存文档之后才关闭，确保渲染期间保持打开
            closeCollections();
            ofdReader.close();
        }

        // Returned even when some pages failed to render, since per-page errors are caught inside
        // the loop.
        return pageCount;
    }

    /**
     * 写入PDF元数据
     * 
     * @param settings OFD设置
     * @param outStream 输出流
     * @param doc PDF文档
     * @throws IOException IO异常
     */
    public void writeMetadata(OfdSettings settings, OutputStream outStream, PDDocument doc) throws IOException
    {
        // With null settings, or no metadata file configured, no information fields change, but
        // the document is still saved to outStream and closed at the end.
        if (settings != null)
        {
            PDDocumentInformation documentInformation = doc.getDocumentInformation();

            if (settings.getMetadata() != null)
            {
                String metadataFile = settings.getMetadata().getFile();
                
                if (metadataFile != null)
                {
                    // The metadata XML is loaded through settings; only its direct children are
                    // read, and element names are matched exactly, case included.
                    Element root = settings.loadXml(settings.toPath(metadataFile));
                    Iterator<Element> it = root.elementIterator();
                    
                    // One Calendar serves both dates and starts at the current time; set(year,
                    // month, day) changes only the date fields, so the time of day written is the
                    // time this method ran.
                    Calendar cal = new GregorianCalendar();
                    
                    while (it.hasNext())
                    {
                        Element element = it.next();

                        if (element.getName().equals("Title"))
                            documentInformation.setTitle(element.getText());
                        if (element.getName().equals("Author"))
                            documentInformation.setAuthor(element.getText());
                        if (element.getName().equals("Subject"))
                            documentInformation.setSubject(element.getText());

                        if (element.getName().equals("CreationDate"))
                        {
                            // Dates must be three dash-separated integers in year-month-day order;
                            // any other shape is ignored, while a non-numeric part throws
                            // NumberFormatException out of this method. A month of 3 is stored as
                            // Calendar index 2.
                            String[] ss = element.getText().split("-");
                            if (ss.length == 3)
                            {
                                // 月份是0~11
                                cal.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2]));
                                documentInformation.setCreationDate(cal);
                            }
                        }

                        if (element.getName().equals("ModDate"))
                        {
                            String[] ss = element.getText().split("-");
                            if (ss.length == 3)
                            {
                                cal.set(Integer.parseInt(ss[0]), Integer.parseInt(ss[1]) - 1, Integer.parseInt(ss[2]));
                                documentInformation.setModificationDate(cal);
                            }
                        }

                        if (element.getName().equals("Creator"))
                        {
                            documentInformation.setCreator(element.getText());
                        }

                        if (element.getName().equals("Keywords"))
                        {
                            Iterator<Element> iterator = element.elementIterator();
                            // Each child's text is followed by a comma, so children a and b give
                            // "a,b," with a trailing comma, and an element with no children gives
                            // an empty string.
                            String keywords = "";
                            while (iterator.hasNext())
                            {
                                Element next = iterator.next();
                                keywords += next.getText() + ",";
                            }
                            documentInformation.setKeywords(keywords);
                        }

                    }
                }
            }
        }
        // The document is saved and closed here in every case, so the caller must not use doc
        // afterwards.
        doc.save(outStream);
        doc.close();
    }

    /**
     * 渲染单页内容
     * 
     * @param document  OFD文档
     * @param page      页面内容
     * @param pageIndex 页面索引
     * @param mode      渲染模式
     * @throws Throwable 渲染异常
     */
    private void renderPage(OfdDocument document, Page page, int pageIndex, String mode) throws Throwable
    {
        // Only seals see the requested mode: page content below is always drawn in DEFAULT, and
        // ANNOTATION mode just suppresses seals.
        RenderMode renderMode = RenderMode.fromCode(mode);

        CTPageArea pageArea = page.getArea();
        // A page without its own area uses the document's common area; a page area lacking a
        // physical box borrows the common one, which is written into this page object.
        if (pageArea == null)
        {
            pageArea = document.document.getCommonData().getPageArea();
        }
        else if (pageArea.getPhysicalBox() == null)
        {
            pageArea.setPhysicalBox(document.document.getCommonData().getPageArea().getPhysicalBox());
        }

        // OFD使用毫米作为度量单位，需要转换为磅（72磅/英寸）
        String[] ss = pageArea.getPhysicalBox().split(" ");
        
        Rectangle2D.Float box = new Rectangle2D.Float();
        // PhysicalBox holds x, y, width and height in millimetres separated by single spaces; an
        // A4 box "0 0 210 297" becomes 595.28 by 841.89 points.
        box.x = (Float.parseFloat(ss[0])) * MM_TO_PT;
        box.y = (Float.parseFloat(ss[1])) * MM_TO_PT;
        box.width = (Float.parseFloat(ss[2])) * MM_TO_PT;
        box.height = (Float.parseFloat(ss[3])) * MM_TO_PT;

        // pageBox is shared state: every drawing helper flips OFD's downward y against
        // pageBox.height, so it must be set before any of them run for this page.
        pageBox = box;

        // The page is added before drawing starts, so a page whose drawing fails still appears in
        // the output.
        PDPage pdPage = new PDPage(new PDRectangle(pageBox.x, pageBox.y, pageBox.width, pageBox.height));
        pdDocument.addPage(pdPage);

        // All layers, seals and annotations of this page go through this one stream, so
        // graphics-state changes that a step does not restore carry into the steps after it.
        PDPageContentStream contentStream = new PDPageContentStream(pdDocument, pdPage);
        try
        {
            // 先绘制荧光笔效果
            if (document.annotations != null && document.annotations.containsKey(pageIdByIndex.get(pageIndex)))
            {
                // Highlights are drawn first so page content paints over them; other annotations
                // come last so they sit on top of content and seals.
                drawHighlightAnnots(document, pdPage, contentStream,
                        document.annotations.get(pageIdByIndex.get(pageIndex)));
            }

            // 绘制页面内容
            renderPageContent(page, document, pdPage, contentStream, RenderMode.DEFAULT, false);

            // 处理印章（非批注模式下）
            if (document.seals != null && document.seals.size() > 0 && !renderMode.equals(RenderMode.ANNOTATION))
            {
                drawSeals(document, pdPage, contentStream, pageIndex, renderMode);
            }

            // 最后绘制其他批注
            if (document.annotations != null && document.annotations.containsKey(pageIdByIndex.get(pageIndex)))
            {
                drawOtherAnnots(document, pdPage, contentStream,
                        document.annotations.get(pageIdByIndex.get(pageIndex)));
            }
        }
        finally
        {
            // 注意：需要确保这里的 stream 关闭在 doc.save 之前，页面绘制失败时也要关闭
            contentStream.close();
        }
    }

    /**
     * 渲染页面内容
     * 
     * @param page           页面内容
     * @param document       OFD文档
     * @param pdPage         PDF页面
     * @param contentStream  内容流
     * @param mode           渲染模式
     * @param forceTransform 是否强制变换
     * @throws Throwable 渲染异常
     */
    private void renderPageContent(Page page, OfdDocument document, PDPage pdPage, PDPageContentStream contentStream,
            RenderMode mode, boolean forceTransform) throws Throwable
    {
        // Background templates are drawn before the layers and Foreground templates after them;
        // templates with any other ZOrder are not drawn. A template ID missing from
        // document.templates passes null into the recursive call, which then fails.
        boolean hasTemplating = page.getTemplate() != null && page.getTemplate().size() > 0;

        if (hasTemplating)
        {
            for (Page.Template template : page.getTemplate())
            {
                if ("Background".equals(template.getZOrder()))
                {
                    // Background templates receive the caller's forceTransform, while Foreground
                    // templates below always receive false.
                    renderPageContent(document.templates.get(template.getTemplateID()), document,
                            pdPage, contentStream, RenderMode.DEFAULT, forceTransform);
                }
            }
        }

        if (page.getContent() != null)
        {
            for (Page.Content.Layer layer : page.getContent().getLayer())
            {
                // A layer's DrawParam supplies fallback fill and stroke colours for every path and
                // text object in it, including those inside page blocks.
                Long drawParamID = layer.getDrawParam();
                Res.DrawParams.DrawParam drawParam = null;
                if (drawParamID != null)
                {
                    // Linear search over every resource group, repeated for each layer; drawParam
                    // stays null when no DrawParam has the ID.
                    for (Object o : document.resources.getChildren())
                    {
                        if (o instanceof Res.DrawParams)
                        {
                            for (Res.DrawParams.DrawParam candidate : ((Res.DrawParams) o).getDrawParam())
                            {
                                if (candidate.getID() == drawParamID.longValue())
                                {
                                    drawParam = candidate;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Objects are drawn in document order, so later objects paint over earlier ones;
                // types other than path, text, image and page block are passed over without
                // notice.
                for (Object obj : layer.getChildren())
                {
                    if (obj instanceof CTPageBlock.PathObject)
                    {
                        CTPageBlock.PathObject pathObj = (CTPageBlock.PathObject) obj;
                        drawPath(document, pdPage, contentStream, pathObj, drawParam, mode);
                    }
                    else if (obj instanceof CTPageBlock.TextObject)
                    {
                        drawText(document, contentStream, (CTPageBlock.TextObject) obj, drawParam, mode);
                    }
                    else if (obj instanceof CTPageBlock.ImageObject)
                    {
                        drawImage(document, pdPage, contentStream, (CTPageBlock.ImageObject) obj, mode, forceTransform);
                    }
                    else if (obj instanceof CTPageBlock.PageBlock)
                    {
                        // Page blocks are opened one level deep; a page block nested inside
                        // another reaches the else branch below and is only printed.
                        for (Object pageBlockChildObj : ((CTPageBlock.PageBlock) obj).getChildren())
                        {
                            if (pageBlockChildObj instanceof CTPageBlock.PathObject)
                            {
                                CTPageBlock.PathObject pathObj = (CTPageBlock.PathObject) pageBlockChildObj;
                                drawPath(document, pdPage, contentStream, pathObj, drawParam, mode);
                            }
                            else if (pageBlockChildObj instanceof CTPageBlock.TextObject)
                            {
                                drawText(document, contentStream, (CTPageBlock.TextObject) pageBlockChildObj, drawParam,
                                        mode);
                            }
                            else if (pageBlockChildObj instanceof CTPageBlock.ImageObject)
                            {
                                drawImage(document, pdPage, contentStream, (CTPageBlock.ImageObject) pageBlockChildObj,
                                        mode, forceTransform);
                            }
                            else
                            {
                                String objName = pageBlockChildObj.getClass().getSimpleName();
                                System.out.println("page goto:Object==" + objName);
                            }
                        }
                    }
                }
            }
        }

        if (hasTemplating)
        {
            for (Page.Template template : page.getTemplate())
            {
                if ("Foreground".equals(template.getZOrder()))
                {
                    renderPageContent(document.templates.get(template.getTemplateID()), document,
                            pdPage, contentStream, RenderMode.DEFAULT, false);
                }
            }
        }
    }

    // ***************************************************************文档大纲
    /**
     * 递归构建文档大纲
     * 
     * @param bookmarkList 书签列表
     * @param parent       父级书签
     */
    private void buildOutline(List<CTOutlineElem> bookmarkList, PDOutlineItem parent)
    {
        // The parent argument works as a cursor: the first element with actions fills the item
        // passed in, and each later one fills a new sibling inserted after the previous item. Null
        // elements and elements without actions are skipped without moving the cursor, so if every
        // element after a filled one lacks actions, the sibling made for it stays without a title.
        if (bookmarkList != null)
        {
            for (int i = 0; i < bookmarkList.size(); i++)
            {
                CTOutlineElem child = bookmarkList.get(i);
                if (child != null)
                {
                    if (child.getActions() != null)
                    {
                        // Only the Goto destination of the first action is read.
                        CTDest dest = child.getActions().getAction().get(0).getGoto().getDest();

                        parent.setTitle(child.getTitle());

                        // A destination page outside the rendered range has no index, so the item
                        // keeps its title but gets no destination.
                        Integer pageIndex = pageIndexById.get(dest.getPageID());
                        if (pageIndex != null)
                        {
                            parent.setDestination(pdDocument.getPage(pageIndex));
                        }

                        List<CTOutlineElem> children = child.getOutlineElem();
                        if (children != null && children.size() > 0)
                        {
                            // Children hang under a new first child, filled by the same cursor
                            // logic one level down.
                            PDOutlineItem firstChild = new PDOutlineItem();
                            parent.addFirst(firstChild);
                            buildOutline(children, firstChild);
                        }

                        if (i != bookmarkList.size() - 1)
                        {
                            PDOutlineItem sibling = new PDOutlineItem();
                            parent.insertSiblingAfter(sibling);
                            parent = sibling;
                        }
                    }
                }
            }
        }
    }

    // ****************************************************************************批注
    /**
     * 绘制荧光笔效果批注
     * 
     * @param document      OFD文档
     * @param pdPage        PDF页面
     * @param contentStream 内容流
     * @param annot         页面批注容器
     * @throws Throwable 绘制异常
     */
    public void drawHighlightAnnots(OfdDocument document, PDPage pdPage, PDPageContentStream contentStream, PageAnnot annot)
            throws Throwable
    {
        // Draws only Highlight annotations, and only their path objects, so they end up below page
        // content; drawOtherAnnots handles the rest.
        if (annot == null)
            return;

        for (PageAnnot.Annot param : annot.getAnnot())
        {
            String type = param.getType();

            if (param.getAppearance() == null)
                continue;

            // The appearance boundary is in millimetres, like the object boundaries it offsets; it
            // is null when the appearance has none, and then object boundaries are used unchanged.
            float[] annotBox = parseFloats(param.getAppearance().getBoundary());

            if ("Highlight".equals(type))
            {
                for (Object o : param.getAppearance().getChildren())
                {
                    if (o instanceof CTPageBlock.PathObject)
                    {
                        CTPageBlock.PathObject pathObj = (CTPageBlock.PathObject) o;

                        if (annotBox != null)
                        {
                            // setBoundary writes the shifted box back into the annotation object,
                            // so drawing the same object again would start from the shifted box.
                            pathObj.setBoundary(transformBoundary(annotBox, pathObj.getBoundary()));
                        }
                        // No DrawParam and DEFAULT mode, so annotation paths use only their own
                        // colours.
                        drawPath(document, pdPage, contentStream, pathObj, null, RenderMode.DEFAULT);
                    }
                }
            }
        }
    }

    /**
     * 绘制其他批注效果
     * 
     * @param document      OFD文档
     * @param pdPage        PDF页面
     * @param contentStream 内容流
     * @param annot         页面批注容器
     * @throws Throwable 绘制异常
     */
    public void drawOtherAnnots(OfdDocument document, PDPage pdPage, PDPageContentStream contentStream, PageAnnot annot)
            throws Throwable
    {
        if (annot == null)
            return;

        for (PageAnnot.Annot param : annot.getAnnot())
        {
            String type = param.getType();

            // Highlights were drawn before page content by drawHighlightAnnots, so they are
            // skipped here.
            if ("Highlight".equals(type))
                continue;

            if (param.getAppearance() == null)
                continue;

            float[] annotBox = parseFloats(param.getAppearance().getBoundary());

            for (Object o : param.getAppearance().getChildren())
            {
                if (o instanceof CTPageBlock.PathObject)
                {
                    CTPageBlock.PathObject pathObj = (CTPageBlock.PathObject) o;

                    if (annotBox != null)
                    {
                        pathObj.setBoundary(transformBoundary(annotBox, pathObj.getBoundary()));
                    }
                    drawPath(document, pdPage, contentStream, pathObj, null, RenderMode.DEFAULT);
                }
                else if (o instanceof CTPageBlock.TextObject)
                {
                    CTPageBlock.TextObject textObj = (CTPageBlock.TextObject) o;

                    if (annotBox != null)
                    {
                        textObj.setBoundary(transformBoundary(annotBox, textObj.getBoundary()));
                    }

                    // 设置透明度
                    PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                    // Fill and stroke alpha both take the text's 0 to 255 alpha, so 128 gives 128
                    // / 255, about 0.50.
                    gs.setNonStrokingAlphaConstant(textObj.getAlpha() / 255f);
                    gs.setStrokingAlphaConstant(textObj.getAlpha() / 255f);
                    contentStream.setGraphicsStateParameters(gs);

                    drawText(document, contentStream, textObj, null, RenderMode.DEFAULT);
                }
                else if (o instanceof CTPageBlock.ImageObject)
                {
                    CTPageBlock.ImageObject imageObj = (CTPageBlock.ImageObject) o;

                    if (annotBox != null)
                    {
                        imageObj.setBoundary(transformBoundary(annotBox, imageObj.getBoundary()));
                    }
                    drawImage(document, pdPage, contentStream, imageObj, RenderMode.DEFAULT, false);
                }

            }
        }
    }

    // 变换边界框坐标以适应指定的矩形
    private String transformBoundary(float[] mBox, String boundary)
    {
        // A zero-width or zero-height appearance box leaves the object's boundary as it is.
        if (mBox[2] == 0 || mBox[3] == 0)
            return boundary;

        float[] bb = parseFloats(boundary);

        float[] floats = new float[4];
        // The object's box is relative to the appearance box: its origin is shifted by the box
        // origin and its size is cut to the room left inside the box. Appearance "10 20 50 30" and
        // object "5 5 60 10" give "15.0 25.0 45.0 10.0", since 50 - 5 = 45 is below 60 and 10 is
        // below 30 - 5 = 25.
        floats[0] = bb[0] + mBox[0];
        floats[1] = bb[1] + mBox[1];
        floats[2] = Math.min(mBox[2] - bb[0], bb[2]);
        floats[3] = Math.min(mBox[3] - bb[1], bb[3]);

        StringBuilder sb = new StringBuilder();
        sb.append(floats[0]);
        sb.append(' ');
        sb.append(floats[1]);
        sb.append(' ');
        sb.append(floats[2]);
        sb.append(' ');
        sb.append(floats[3]);

        return sb.toString();
    }

    // 解析浮点数字符串
    private static float[] parseFloats(String ss)
    {
        // Tokens are split on single spaces, so doubled or leading spaces produce empty tokens and
        // Float.parseFloat throws NumberFormatException.
        if (ss == null)
            return null;
        String[] split = ss.split(" ");
        float[] floats = new float[split.length];
        for (int i = 0; i < split.length; i++)
        {
            floats[i] = Float.parseFloat(split[i]);
        }
        return floats;
    }

    // 构建图形路径
    private static void buildPath(float[] ops, GeneralPath path, float drawRatioX, float drawRatioY)
    {
        // Walks the codes made by parseAbbreviatedPath: each operator code is followed by its
        // arguments, and i skips past them. S and A are stepped over without adding a segment, so
        // paths built here contain no arcs and no S segments.
        for (int i = 0; i < ops.length; i++)
        {
            /*
             * M
             * 开始一个新的图形元素。此后的坐标为此图形元素的起点，其中包括两个参数：x 和y（起点坐标线性参数）
             * 
             * L
             * 参数同M,令当前路径从M坐标到L坐标成为一条直线
             * 
             * B
             * 参数为6个数值：p1x,p1y p2x,p2y p3x,p3y,第一,二个点作为起始点和结束点的控制点以决定贝塞尔曲线的走向（三次贝塞尔曲线）
             * 该曲线从M坐标开始，向第三个点靠近，并忽略了前两个点P1,P2(P1,P2可作为该曲线的重力场看待)
             * 
             * A
             * 
             * ，参数为7个数值：Rx,Ry Φ FA,FS,x,y , 通过绘制一个椭圆弧线来描述从始点到终点的截线的路径。注意如果弧线
             * 的起点跟终点重合，将忽略该元素（弧线)。如果弧线的起点或终点跟椭圆的中心重合(圆心)，那么弧线将被忽略。 Rx,Ry
             * ：椭圆的半轴大小。如果Rx/Ry的值比例不等于当前弧线始点和终点的距离比例，
             * 椭圆轴将根据当前弧线始点到终点的距离按相同比例缩放算出来，如=0或者null，
             * 将省略图形。 Φ:椭圆的X轴在目标上的角度 FA: 标记角度。绘制大于180度=1，否则=0或null。 FS：角度的顺时针方向(1
             * 不需要逆时针绘制)
             * 
             * S
             * 
             * ，参数为2个数值：p2x,p2y
             * 根据参数个数，生成一条2次贝塞尔曲线，当前点为控制点，第一点为结束点（上一条曲线的结束点作为本次的重力场），若在第一条曲线前使用，当作M（结束点控制点都为第一个坐标）
             * 
             * Q
             * 参数为4个数值：p1x,p1y p2x,p2y,第一个点为控制点，第二点为结束点
             * 根据参数个数，生成一条2次贝塞尔曲线，参考S,若在第一条曲线前使用，当作M(结束点控制点都为第一个坐标)
             * 
             * C
             * 
             * ，参数为0，生成一个关闭轮廓，从当前点至M的起始点生成线，该符号与Z多态，而且Z是ofd里面才有的，这里就不贴pdf的规则了
             */

            switch (((int) ops[i]))
            {
            // For "M 0 0 L 10 0 C" the codes are [0, 0, 0, 1, 10, 0, 5], which become moveTo(0,
            // 0), lineTo(10, 0) and closePath.
            case 0: // M
                path.moveTo(ops[i + 1], ops[i + 2]);
                i += 2;
                break;
            case 1: // L
                path.lineTo(ops[i + 1], ops[i + 2]);
                i += 2;
                break;
            case 2: // S
                i += 2;
                break;
            case 3: // B
                path.curveTo(ops[i + 1], ops[i + 2], ops[i + 3], ops[i + 4], ops[i + 5], ops[i + 6]);
                i += 6;
                break;
            case 4: // Q
                path.quadTo(ops[i + 1], ops[i + 2], ops[i + 3], ops[i + 4]);
                i += 4;
                break;
            case 5: // C
                path.closePath();
                break;
            case 6: // A
                i += 7;
                break;
            }
        }
    }

    // 路径绘制实现方法
    private void drawPath(OfdDocument document, PDPage pdPage, PDPageContentStream stream, CTPath path,
            Res.DrawParams.DrawParam drawParam, RenderMode mode) throws Exception
    {

        // scratchBox is one shared rectangle; every helper parses its own boundary into it before
        // use, and a null boundary leaves the previous object's box in place.
        parseBox(path.getBoundary(), scratchBox);

        stream.saveGraphicsState();

        // Moves the origin to the boundary's top-left corner in PDF space and flips y, so the rest
        // of this method works in OFD's y-down coordinates. Boundary "10 20 30 40" on an A4 page
        // puts the origin at (28.35, 841.89 - 56.69 = 785.20).
        stream.transform(Matrix.getTranslateInstance(scratchBox.x, pageBox.height - scratchBox.y));
        stream.transform(Matrix.getScaleInstance(1, -1));

        // After the flip this rectangle spans width by height downward from the corner, and it
        // clips everything drawn below.
        stream.moveTo(0, 0);
        stream.lineTo(scratchBox.width, 0);
        stream.lineTo(scratchBox.width, scratchBox.height);
        stream.lineTo(0, scratchBox.height);
        stream.lineTo(0, 0);
        stream.closePath();
        stream.clip();

        // Cap names map to PDF codes Butt 0, Round 1, Square 2; unknown names keep the current
        // cap.
        if (path.getCap() != null)
        {
            String cap = path.getCap();
            if (cap.equals("Round"))
                stream.setLineCapStyle(1);
            else if (cap.equals("Butt"))
                stream.setLineCapStyle(0);
            else if (cap.equals("Square"))
                stream.setLineCapStyle(2);
        }

        if (path.getDashPattern() != null)
        {
            String[] ss = path.getDashPattern().split(" ");
            float[] dashPattern = new float[ss.length];
            for (int i = 0; i < dashPattern.length; i++)
            {
                // Dash lengths and the offset are converted from millimetres, so "2 1" becomes
                // 5.67 pt on and 2.83 pt off.
                dashPattern[i] = Float.parseFloat(ss[i]) * MM_TO_PT;
            }
            stream.setLineDashPattern(dashPattern, (float) path.getDashOffset() * MM_TO_PT);
        }

        float matrixScale = 1f;
        String CTM = path.getCTM();
        if (CTM != null)
        {
            float[] ctm = parseMatrix(CTM);
            // Only the CTM's first entry scales the line width: CTM "2 0 0 2 0 0" with LineWidth
            // 0.5 mm gives 0.5 × 2.835 × 2, about 2.83 pt.
            matrixScale = ctm[0];
        }

        float lineWidth = (float) (path.getLineWidth()) * MM_TO_PT;
        stream.setLineWidth(lineWidth * matrixScale);

        if (path.getJoin() != null)
        {
            String join = path.getJoin();
            // Join names map to PDF codes Miter 0, Round 1, Bevel 2; unknown names keep the
            // current join.
            if (join.equals("Round"))
                stream.setLineJoinStyle(1);
            else if (join.equals("Bevel"))
                stream.setLineJoinStyle(2);
            else if (join.equals("Miter"))
                stream.setLineJoinStyle(0);
        }

        List<CTPath> clip = collectClipPaths(path.getClips());

        if (clip != null)
        {
            // clipPaths reads scratchBox.height for its y flip, so the boundary must already be
            // parsed; parsing it again afterwards keeps scratchBox on this path's box.
            clipPaths(clip, stream, path.getCTM());
            parseBox(path.getBoundary(), scratchBox);
        }

        try
        {
            String abbreviatedData = path.getAbbreviatedData();
            // A path without AbbreviatedData draws nothing; the finally block still restores the
            // graphics state saved above.
            if (abbreviatedData == null)
                return;

            // The token count sizes ops: each operator and its numbers fill as many slots as they
            // used tokens, so recognised tokens fill it exactly. Coordinates become points here,
            // while the seven A parameters stay as given.
            String[] ss = abbreviatedData.trim().split(" ");
            float[] ops = new float[ss.length];

            int as = 0;
            int m = ss.length;
            for (int i = 0; i < m; i++)
            {
                switch (ss[i])
                {
                case "M": // M
                    ops[as++] = 0;
                    ops[as++] = Float.parseFloat(ss[i + 1]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 2]) * MM_TO_PT;
                    i += 2;
                    break;

                case "L": // L
                    ops[as++] = 1;
                    ops[as++] = Float.parseFloat(ss[i + 1]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 2]) * MM_TO_PT;
                    i += 2;
                    break;
                case "B": // B
                    ops[as++] = 3;
                    ops[as++] = Float.parseFloat(ss[i + 1]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 2]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 3]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 4]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 5]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 6]) * MM_TO_PT;
                    i += 6;
                    break;
                case "A": // A
                    ops[as++] = 6;
                    ops[as++] = Float.parseFloat(ss[i + 1]);
                    ops[as++] = Float.parseFloat(ss[i + 2]);
                    ops[as++] = Float.parseFloat(ss[i + 3]);
                    ops[as++] = Float.parseFloat(ss[i + 4]);
                    ops[as++] = Float.parseFloat(ss[i + 5]);
                    ops[as++] = Float.parseFloat(ss[i + 6]);
                    ops[as++] = Float.parseFloat(ss[i + 7]);
                    i += 7;
                    break;
                case "Q": // Q
                    ops[as++] = 4;
                    ops[as++] = Float.parseFloat(ss[i + 1]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 2]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 3]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 4]) * MM_TO_PT;
                    i += 4;
                    break;
                case "S": // S
                    ops[as++] = 2;
                    ops[as++] = Float.parseFloat(ss[i + 1]) * MM_TO_PT;
                    ops[as++] = Float.parseFloat(ss[i + 2]) * MM_TO_PT;
                    i += 2;
                    break;

                case "C": // C
                    ops[as++] = 5;
                    break;
                }
            }

            String abCTM = path.getCTM(); // 仿射变换矩阵

            float[] abctm = null;
            if (abCTM != null)
            {
                ss = abCTM.split(" ");
                abctm = new float[ss.length];
                for (int i = 0; i < abctm.length; i++)
                {
                    abctm[i] = Float.parseFloat(ss[i]);
                }
            }

            // 处理仿射变换
            float sx = 1, sy = 1, tx = 0, ty = 0;
            if (abctm != null)
            {
                // Only scale and translation from the CTM are applied, as x·a + e and y·d + f with
                // e and f in points; b and c are not used. Point (10, 5) mm with CTM "1 0 0 1 5 0"
                // gets x = 28.35 + 14.17 = 42.52 pt.
                sx = abctm[0];
                sy = abctm[3];

                tx = abctm[4] * MM_TO_PT;
                ty = abctm[5] * MM_TO_PT;
            }

            // Paths with fewer than six tokens, such as a lone "M 0 0", emit no segments.
            if (ops.length >= 6)
            {
                for (int i = 0; i < ops.length; i++)
                {
                    /*
                     * M
                     * 开始一个新的图形元素。此后的坐标为此图形元素的起点，其中包括两个参数：x 和y（起点坐标线性参数）
                     * 
                     * L
                     * 参数同M,令当前路径从M坐标到L坐标成为一条直线
                     * 
                     * B
                     * 参数为6个数值：p1x,p1y p2x,p2y p3x,p3y,第一,二个点作为起始点和结束点的控制点以决定贝塞尔曲线的走向（三次贝塞尔曲线）
                     * 该曲线从M坐标开始，向第三个点靠近，并忽略了前两个点P1,P2(P1,P2可作为该曲线的重力场看待)
                     * 
                     * A
                     * 
                     * ，参数为7个数值：Rx,Ry Φ FA,FS,x,y , 通过绘制一个椭圆弧线来描述从始点到终点的截线的路径。注意如果弧线
                     * 的起点跟终点重合，将忽略该元素（弧线)。如果弧线的起点或终点跟椭圆的中心重合(圆心)，那么弧线将被忽略。 Rx,Ry
                     * ：椭圆的半轴大小。如果Rx/Ry的值比例不等于当前弧线始点和终点的距离比例，
                     * 椭圆轴将根据当前弧线始点到终点的距离按相同比例缩放算出来，如=0或者null， 将省略图形。 Φ:椭圆的X轴在目标上的角度
                     * FA: 标记角度。绘制大于180度=1，否则=0或null。 FS：角度的顺时针方向(1 不需要逆时针绘制)
                     * 
                     * S
                     * 
                     * ，参数为2个数值：p2x,p2y
                     * 根据参数个数，生成一条2次贝塞尔曲线，当前点为控制点，第一点为结束点（上一条曲线的结束点作为本次的重力场），若在第一条曲线前使用，当作M（结束点控制点都为第一个坐标）
                     * 
                     * Q
                     * 参数为4个数值：p1x,p1y p2x,p2y,第一个点为控制点，第二点为结束点
                     * 根据参数个数，生成一条2次贝塞尔曲线，参考S,若在第一条曲线前使用，当作M(结束点控制点都为第一个坐标)
                     * 
                     * C
                     * 
                     * ，参数为0，生成一个关闭轮廓，从当前点至M的起始点生成线，该符号与Z多态，而且Z是ofd里面才有的，这里就不贴pdf的规则了
                     */

                    switch (((int) ops[i]))
                    {
                    case 0: // M
                        stream.moveTo(ops[i + 1] * sx + tx, ops[i + 2] * sy + ty);
                        i += 2;
                        break;
                    case 1: // L
                        stream.lineTo(ops[i + 1] * sx + tx, ops[i + 2] * sy + ty);
                        i += 2;
                        break;
                    case 2: // S
                        i += 2;
                        break;
                    case 3: // B
                        stream.curveTo(ops[i + 1] * sx + tx, ops[i + 2] * sy + ty, ops[i + 3] * sx + tx,
                                ops[i + 4] * sy + ty, ops[i + 5] * sx + tx, ops[i + 6] * sy + ty);
                        i += 6;
                        break;
                    case 4: // Q
                        // Q is written as PDF's y operator through curveTo1, with the first point
                        // as control point and the second as end point.
                        stream.curveTo1(ops[i + 1] * sx + tx, ops[i + 2] * sy + ty, ops[i + 3] * sx + tx,
                                ops[i + 4] * sy + ty);
                        i += 4;
                        break;
                    case 5: // C
                        stream.closePath();
                        break;
                    case 6: // A
                        // A arcs and S segments are skipped here, as in buildPath.
                        i += 7;
                        break;
                    }
                }
            }

            // Alphas run from 0 to 255 with 255 opaque; only other values add a graphics-state
            // entry, so a fully opaque path writes no extended graphics state.
            int drawAlpha = path.getAlpha();

            CTColor fillColor = path.getFillColor();
            CTColor strokeColor = path.getStrokeColor();

            int fillAlpha = 0;
            if (fillColor != null)
                fillAlpha = fillColor.getAlpha();

            // A path fills only when it asks to and has a fill colour; stroking needs only its
            // flag, and a colour is chosen below.
            boolean fill = path.isFill() && fillColor != null;
            boolean stroke = path.isStroke();

            if (RenderMode.GRAYSCALE.equals(mode))
            {
                // Grayscale mode forces a black stroke but sets no fill colour, so fills use
                // whatever non-stroking colour the stream currently has.
                stream.setStrokingColor(0, 0, 0);
                if (fill && stroke)
                {
                    // setRenderingMode writes a text rendering mode, which affects text only; the
                    // path itself is painted by the fillAndStroke, fill or stroke call that
                    // follows.
                    stream.setRenderingMode(RenderingMode.FILL_STROKE);

                    PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                    if (fillAlpha != 255)
                        gs.setNonStrokingAlphaConstant(fillAlpha / 255f);
                    if (drawAlpha != 255)
                        gs.setStrokingAlphaConstant(drawAlpha / 255f);
                    stream.setGraphicsStateParameters(gs);

                    stream.fillAndStroke();
                }
                else if (fill)
                {
                    stream.setRenderingMode(RenderingMode.FILL);

                    if (fillAlpha != 255)
                    {
                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        gs.setNonStrokingAlphaConstant(fillAlpha / 255f);
                        stream.setGraphicsStateParameters(gs);
                    }

                    stream.fill();
                }
                else if (stroke)
                {
                    stream.setRenderingMode(RenderingMode.STROKE);

                    if (drawAlpha != 255)
                    {
                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        gs.setStrokingAlphaConstant(drawAlpha / 255f);
                        stream.setGraphicsStateParameters(gs);
                    }

                    stream.stroke();
                }
            }
            else
            {

                // The layer's DrawParam colours are used only when the path neither fills nor
                // strokes by itself; each colour it defines then switches on that operation.
                if (!fill && !stroke)
                {
                    if (drawParam != null)
                    {
                        if (drawParam.getFillColor() != null)
                        {
                            fill = true;
                            fillColor = drawParam.getFillColor();
                            fillAlpha = fillColor.getAlpha();
                        }

                        if (drawParam.getStrokeColor() != null)
                        {
                            stroke = true;
                            strokeColor = drawParam.getStrokeColor();
                        }
                    }
                }

                // A stroke with no colour from the path or the DrawParam is drawn black.
                if (stroke && strokeColor == null)
                {
                    strokeColor = new CTColor();
                    strokeColor.setValue("0 0 0");
                }

                if (fill)
                {
                    if (stroke)
                    {
                        stream.setRenderingMode(RenderingMode.FILL_STROKE);
                        setColor(stream, fillColor, true);
                        setColor(stream, strokeColor, false);

                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        if (fillAlpha != 255)
                            gs.setNonStrokingAlphaConstant(fillAlpha / 255f);
                        if (drawAlpha != 255)
                            gs.setStrokingAlphaConstant(drawAlpha / 255f);
                        stream.setGraphicsStateParameters(gs);

                        stream.fillAndStroke();
                    }
                    else
                    {
                        stream.setRenderingMode(RenderingMode.FILL);
                        setColor(stream, fillColor, true);

                        if (fillAlpha != 255)
                        {
                            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                            gs.setNonStrokingAlphaConstant(fillAlpha / 255f);
                            stream.setGraphicsStateParameters(gs);
                        }

                        stream.fill();
                    }
                }
                else if (stroke)
                {
                    stream.setRenderingMode(RenderingMode.STROKE);
                    setColor(stream, strokeColor, false);

                    if (drawAlpha != 255)
                    {
                        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
                        gs.setStrokingAlphaConstant(drawAlpha / 255f);
                        stream.setGraphicsStateParameters(gs);
                    }

                    stream.stroke();
                }
            }

        }
        finally
        {
            // Pairs with the saveGraphicsState at the top, undoing the transforms, clips, line
            // settings and alpha for the next object, on early return and on exceptions too.
            stream.restoreGraphicsState();
        }
    }

    // 文本处理方法
    private void drawText(OfdDocument document, PDPageContentStream stream, CTPageBlock.TextObject textObject,
            Res.DrawParams.DrawParam drawParam, RenderMode mode) throws Exception {
        // Only the first TextCode child drives normal text; the glyph-outline branch below reads
        // every TextCode and CGTransform child instead.
        TextCode textCode = null;
        for (Object o : textObject.getChildren()) {
            if (o instanceof TextCode) {
                textCode = (TextCode) o;
                break;
            }
        }

        if (null == textCode) {
            return;
        }

        // Text objects whose Fill flag is false draw nothing, whatever their stroke setting.
        if (textObject.isFill()) {
            long fontId = textObject.getFont();

            // 从缓存中获取字体
            PDFont font = document.loadedFonts.get(fontId);

            String fontName = null;

            // A font file embedded in the OFD package is tried first; only when the resource has
            // no font file does its family name go to findFont. Every outcome, including the
            // fallback, is stored in loadedFonts, so each ID is resolved once per document.
            if (font == null) {
                Res.Fonts.Font ctFont = OfdReader.lookupFont(document, fontId);
                if (ctFont != null) {
                    InputStream fontStream = ofdReader.openFont(document, fontId);
                    if (fontStream != null) {
                        try {
                            // Parsed as an embedded font. PDType0Font.load from a TrueTypeFont
                            // gives a CIDFontType2 descendant, which the glyph-code step relies on.
                            TrueTypeFont ttfFont = new TTFParser(true).parse(fontStream);

                            // 确保嵌入的字体有一个有效的CMap
                            // Installed before loading, so the CID font and the subsetter read
                            // the same subtable, and the code point mappings added at the
                            // glyph-code step reach both.
                            ttfFont.getCmap().setCmaps(new CmapSubtable[] { new GlyphCmap(ttfFont.getUnicodeCmapLookup(false)) });
                            font = PDType0Font.load(pdDocument, ttfFont, true);
                            document.loadedFonts.put(fontId, font);
                        } catch (Exception e) {
                            // After a failed embed fontName stays null, so the lookup below is
                            // called with a null family name.
                            ErrorLog.error("embed font fail:" + fontId + ":" + e);
                        }
                    } else {
                        fontName = ctFont.getFontName();
                    }
                }
            }

            if (font == null) {
                font = findFont(pdDocument, fontName);
                if (font == null) {
                    // fallbackFont is null when the default font failed to load, and that null is
                    // then cached for this ID.
                    font = fallbackFont;
                }
                document.loadedFonts.put(fontId, font);
            }

            // ctm holds a to d as given and e, f in points; it is null when the object has no CTM.
            float[] ctm = parseMatrix(textObject.getCTM());

            parseBox(textObject.getBoundary(), scratchBox);

            // 包含“¤”的文字按字形路径绘制
            if (font != null && textCode.getValue().contains("¤")) {
                // 字体缩放比例
                float fontScale = (float) textObject.getSize() * MM_TO_PT / 1000f;

                // 获取字体的字形源
                GlyphSource glyphSource = glyphSourceCache.get(font);

                // 如果还没有为此字体创建字形源，创建一个
                if (glyphSource == null) {
                    // The glyph source is chosen by font class and cached per PDFont. A Type0 font
                    // whose descendant is neither CIDFontType2 nor CIDFontType0 leaves glyphSource
                    // null and ends in the UnsupportedOperationException below.
                    if (font instanceof PDTrueTypeFont) {
                        PDTrueTypeFont ttfFont = (PDTrueTypeFont) font;
                        glyphSource = new TrueTypeGlyphSource(ttfFont);
                    } else if (font instanceof PDType1Font) {
                        PDType1Font type1Font = (PDType1Font) font;
                        glyphSource = new Type1GlyphSource(type1Font);
                    } else if (font instanceof PDType1CFont) {
                        PDType1CFont type1FontCFF = (PDType1CFont) font;
                        glyphSource = new Type1GlyphSource(type1FontCFF);
                    } else if (font instanceof PDType0Font) {
                        PDType0Font type0Font = (PDType0Font) font;
                        if (type0Font.getDescendantFont() instanceof PDCIDFontType2) {
                            glyphSource = new TrueTypeGlyphSource(type0Font);
                        } else if (type0Font.getDescendantFont() instanceof PDCIDFontType0) {
                            PDCIDFontType0 t = (PDCIDFontType0) type0Font.getDescendantFont();
                            glyphSource = new CidCffGlyphSource(t);
                        }
                    } else {
                        throw new IllegalStateException("Bad font type: " + font.getClass().getSimpleName());
                    }
                    if (glyphSource != null) {
                        glyphSourceCache.put(font, glyphSource);
                    }
                    if (glyphSource == null) {
                        throw new UnsupportedOperationException("No font for " + font.getName());
                    }
                }

                // 收集字形变换数据
                String[] glyphTransform = null;
                // fontScale is the size in points divided by 1000, so a 3.5 mm size gives 9.92 /
                // 1000 = 0.00992.
                float x = 0f;
                float y = 0f;
                Float[] deltaXAry = null;
                Float[] deltaYAry = null;

                // If several TextCode or CGTransform children exist, the last of each wins, and
                // the start point and deltas come from that TextCode.
                for (Object o : textObject.getChildren()) {
                    if (o instanceof CTCGTransform) {
                        glyphTransform = ((CTCGTransform) o).getGlyphs().split(" ");
                    } else if (o instanceof TextCode) {
                        TextCode tc = (TextCode) o;
                        x = (tc.getX() == null) ? 0 : tc.getX().floatValue() * MM_TO_PT;
                        y = (tc.getY() == null) ? 0 : tc.getY().floatValue() * MM_TO_PT;
                        deltaXAry = parseDeltas(tc.getDeltaX());
                        deltaYAry = parseDeltas(tc.getDeltaY());
                    }
                }

                // Without a CGTransform there are no glyph IDs, so nothing is drawn; no graphics
                // state has been saved yet at this point.
                if (glyphTransform == null || glyphTransform.length == 0) {
                    return;
                }

                stream.saveGraphicsState();

                // Transforms stack in order: boundary origin, flipped CTM, TextCode start point,
                // then one delta per glyph, so each glyph is placed relative to the one before it.
                stream.transform(new Matrix(1, 0, 0, 1, scratchBox.x, pageBox.height - scratchBox.y));
                // The CTM applies once, under the boundary origin, like the text matrix below.
                if (ctm != null) {
                    // Negating b, c and f mirrors the OFD matrix into PDF's y-up space, matching
                    // the flip used for plain text below.
                    stream.transform(new Matrix(ctm[0], -ctm[1], -ctm[2], ctm[3], ctm[4], -ctm[5]));
                }

                if (x != 0f || y != 0f) {
                    Matrix m = new Matrix(1, 0, 0, 1, x, -y);
                    stream.transform(m);
                }

                // 处理每个字形变换
                for (int i = 0; i < glyphTransform.length; i++) {
                    // Deltas accumulate: with DeltaX "g 3 2.5", each of the next three glyphs sits
                    // 2.5 mm (7.09 pt) to the right of the previous one.
                    if (i != 0) {
                        // 处理X轴偏移（"g"重复项已由parseDeltas展开，第i-1个偏移在第i个字形之前）
                        if (deltaXAry != null && deltaXAry.length >= i) {
                            Matrix m = new Matrix(1, 0, 0, 1, deltaXAry[i - 1], 0);
                            stream.transform(m);
                        }

                        // 处理Y轴偏移，Y轴方向相反
                        if (deltaYAry != null && deltaYAry.length >= i) {
                            Matrix m = new Matrix(1, 0, 0, 1, 0, -deltaYAry[i - 1]);
                            stream.transform(m);
                        }
                    }

                    // 获取并绘制当前字形的路径
                    int glyphId = Integer.parseInt(glyphTransform[i]);
                    // CGTransform entries are glyph indices in the font, not character codes, so
                    // they bypass the font's cmap.
                    GeneralPath glyphPath = glyphSource.getGlyphPath(glyphId);

                    // 使用RenderUtils类绘制字形路径
                    RenderUtils.drawGlyph(glyphPath, stream, fontScale);
                }

                stream.restoreGraphicsState();

                return; // 绘制完字形路径后直接返回
            }

            // 普通文本渲染
            CTColor fillColor = textObject.getFillColor();
            CTColor strokeColor = textObject.getStrokeColor();
            boolean fill = textObject.isFill();
            boolean stroke = textObject.isStroke() && strokeColor != null;

            // DEFAULT and STAMP take colours from the object and then from the layer's DrawParam,
            // and GRAYSCALE forces black fill. ANNOTATION and PRINT set no colours here, so the
            // text keeps the stream's current colours and rendering mode.
            if (RenderMode.DEFAULT.equals(mode) || RenderMode.STAMP.equals(mode)) {
                // The DrawParam is consulted only when the object gives no fill colour and no
                // usable stroke.
                if ((!fill || fillColor == null) && !stroke && drawParam != null) {
                    if (drawParam.getFillColor() != null) {
                        fill = true;
                        fillColor = drawParam.getFillColor();
                    }

                    if (drawParam.getStrokeColor() != null) {
                        stroke = true;
                        strokeColor = drawParam.getStrokeColor();
                    }
                }

                if (fill) {
                    if (stroke) {
                        stream.setRenderingMode(RenderingMode.FILL_STROKE);
                        if (fillColor != null)
                            setColor(stream, fillColor, true);
                        else
                            stream.setNonStrokingColor(0, 0, 0);
                        setColor(stream, strokeColor, false);
                    } else {
                        stream.setRenderingMode(RenderingMode.FILL);
                        if (fillColor != null)
                            setColor(stream, fillColor, true);
                        else
                            stream.setNonStrokingColor(0, 0, 0);
                    }
                } else if (stroke) {
                    stream.setRenderingMode(RenderingMode.STROKE);
                    setColor(stream, strokeColor, false);
                } else {
                    stream.setStrokingColor(0, 0, 0);
                    stream.setNonStrokingColor(0, 0, 0);
                    stream.setRenderingMode(RenderingMode.FILL);
                }
            } else if (RenderMode.GRAYSCALE.equals(mode)) {
                stream.setStrokingColor(0, 0, 0);
                stream.setNonStrokingColor(0, 0, 0);
                stream.setRenderingMode(RenderingMode.FILL);
            }

            // Size is in millimetres, so 3.5 mm becomes 9.92 pt.
            float fontSize = (float) textObject.getSize() * MM_TO_PT;

            float tx = (textCode.getX() != null) ? (textCode.getX().floatValue() * MM_TO_PT) : 0.0f;
            float ty = (textCode.getY() != null) ? (textCode.getY().floatValue() * MM_TO_PT) : 0.0f;

            // A LineWidth of 0 keeps the stream's current width. Like a path's, it is in millimetres.
            if (textObject.getLineWidth() != 0d) {
                stream.setLineWidth((float) textObject.getLineWidth() * MM_TO_PT);
            }

            // With a CTM the text matrix carries the transform: the origin moves to the boundary
            // corner, the flipped CTM becomes the text matrix, and the TextCode offset is applied
            // in the CTM's own units, so a scale in the CTM scales the offset too.
            if (ctm != null) {
                stream.saveGraphicsState();
                stream.transform(
                        new Matrix(1, 0, 0, 1, scratchBox.x, pageBox.height - scratchBox.y));

                stream.beginText();
                stream.setFont(font, fontSize);

                Matrix matrix = new Matrix(ctm[0], -ctm[1], -ctm[2], ctm[3], ctm[4], -ctm[5]);
                stream.setTextMatrix(matrix);

                stream.newLineAtOffset(tx, -ty);
            } else {
                // Without a CTM the line position is absolute on the page: boundary corner plus
                // TextCode offset, with y flipped against the page height.
                float lineX = scratchBox.x + tx;
                float lineY = pageBox.height - scratchBox.y - ty;
                stream.beginText();
                stream.setFont(font, fontSize);
                stream.newLineAtOffset(lineX, lineY);
                if (textObject.isItalic()) {
                    // Italic is a shear of 0.2, about 11.3 degrees, built at the same line
                    // position so the start point does not move.
                    stream.setTextMatrix(new Matrix(1, 0, 0.2f, 1, lineX, lineY));
                }
            }

            // 加粗
            if (textObject.getWeight() > 400) {
                // Weights above 400, such as 700, are drawn with fill and stroke (2 Tr) and the
                // stroke colour set to the fill colour, so the current line width thickens each
                // glyph.
                if (fill) {
                    if (fillColor != null)
                        setColor(stream, fillColor, false);
                    else {
                        stream.setStrokingColor(0, 0, 0);
                        stream.setNonStrokingColor(0, 0, 0);
                    }
                } else {
                    if (strokeColor != null)
                        setColor(stream, strokeColor, true);
                    else {
                        stream.setStrokingColor(0, 0, 0);
                        stream.setNonStrokingColor(0, 0, 0);
                    }
                }
                stream.appendRawCommands("2 Tr\n");
            }

            String codeValue = textCode.getValue();

            // Repeats are expanded no further than the character count, since each delta sits
            // between two characters.
            Float[] deltaXAry = parseDeltas(textCode.getDeltaX(), codeValue.length());
            Float[] deltaYAry = parseDeltas(textCode.getDeltaY(), codeValue.length());
            int[] glyphCodes = getGlyphCodes(textObject);
            if (glyphCodes != null && font instanceof PDType0Font) {
                PDType0Font type0Font = (PDType0Font) font;
                PDCIDFontType2 ttFont = (PDCIDFontType2) type0Font.getDescendantFont();
                // Only embedded OFD fonts carry the fillable subtable; system fonts keep their own.
                CmapLookup cmap = ttFont.getTrueTypeFont().getUnicodeCmapLookup(false);
                // Each character's code point is mapped to the glyph at the same position in
                // CGTransform, up to the shorter of the two lists, before showText encodes the
                // string through this font.
                for (int i = 0, len = Math.min(glyphCodes.length, textCode.getValue().length()); cmap instanceof GlyphCmap && i < len; ++i) {
                    ((GlyphCmap) cmap).add(codeValue.codePointAt(i), glyphCodes[i]);
                }
            }

            // Horizontal scaling (Tz) keeps the CTM or italic text matrix set above.
            if (textObject.getHScale() != 1d) {
                // HScale is a factor and PDF's Tz a percentage, so 0.8 becomes 80.
                stream.setHorizontalScaling((float) textObject.getHScale() * 100);
            }

            if (deltaXAry == null && deltaYAry == null) {
                try {
                    // A character the font cannot encode makes showText throw. The exception is
                    // logged, and this text object is not drawn.
                    stream.showText(codeValue);
                } catch (Exception e) {
                    ErrorLog.error("draw text fail:" + codeValue + ":" + e);
                }
            } else {
                // The longer delta list sets the count; the shorter one gives 0 past its end.
                int length = Math.max((deltaXAry != null) ? deltaXAry.length : 0,
                        (deltaYAry != null) ? deltaYAry.length : 0);

                try {
                    // Each newLineAtOffset moves from the start of the previous character, not
                    // from the end of its advance, so a delta is the whole distance between
                    // character origins: DeltaX "3 3" puts three characters at 0, 8.50 and 17.01
                    // pt.
                    stream.showText(codeValue.substring(0, 1));
                    // With three characters and a single DeltaX value, only the first two
                    // characters are drawn.
                    for (int i = 0; i < length && i + 1 < codeValue.length(); ++i) {
                        // newLineAtOffset works in unscaled text space, so HScale does not
                        // change the X delta.
                        float x = (deltaXAry != null && i < deltaXAry.length) ? deltaXAry[i] : 0f;
                        float y = (deltaYAry != null && i < deltaYAry.length) ? -deltaYAry[i] : 0f;
                        stream.newLineAtOffset(x, y);
                        stream.showText(codeValue.substring(i + 1, i + 2));
                    }
                } catch (Exception e) {
                    // A character the font cannot encode stops the rest of this text object.
                    ErrorLog.error("draw text fail:" + codeValue + ":" + e);
                }
            }

            stream.endText();
            if (textObject.getHScale() != 1d) {
                stream.setHorizontalScaling(100);
            }

            if (ctm != null) {
                stream.restoreGraphicsState();
            }
        }
    }

    // 编码转换方法：从文本对象中提取字形编码
    private static int[] getGlyphCodes(CTPageBlock.TextObject textObject) {
        // Returns the glyph IDs of the first CGTransform child, or null if there is none; empty
        // tokens, as from doubled spaces, stay 0 in the array instead of failing.
        for (Object o : textObject.getChildren()) {
            if (o instanceof CTCGTransform) {
                String[] glyphs = ((CTCGTransform) o).getGlyphs().split(" ");
                int[] codes = new int[glyphs.length];
                for (int i = 0; i < codes.length; i++) {
                    String glyph = glyphs[i].trim();
                    if (!glyph.equals("")) {
                        codes[i] = Integer.parseInt(glyph);
                    }
                }
                return codes;
            }
        }
        return null;
    }

    // 解析矩阵数据
    private static float[] parseMatrix(String ctm) {
        if (ctm == null)
            return null;

        String[] ctmStr = ctm.split(" ");
        float[] ctmF = new float[ctmStr.length];
        for (int i = 0; i < ctmF.length; i++) {
            // Only the translation entries e and f are lengths in millimetres; a to d are
            // unitless, so "1 0 0 1 10 20" gives [1, 0, 0, 1, 28.35, 56.69].
            if (i == 4 || i == 5) {
                ctmF[i] = Float.parseFloat(ctmStr[i]) * MM_TO_PT;
            } else
                ctmF[i] = Float.parseFloat(ctmStr[i]);
        }
        return ctmF;
    }

    // 图像处理方法
    private void drawImage(OfdDocument document, PDPage pdPage, PDPageContentStream contentStream,
            CTPageBlock.ImageObject imageObject, RenderMode mode, boolean forceScale) throws Exception {
        // The state saved here is restored in the finally block, so the clips and translations
        // below stay local to this image.
        contentStream.saveGraphicsState();
        try {
            // The map is keyed by image format; with several entries the last one read wins, and
            // each stream is closed after reading.
            Map<String, InputStream> imageMap = ofdReader.getImageStreams(document, imageObject.getResourceID());

            if (imageMap != null) {
                BufferedImage image = null;
                String type = "jpg";
                boolean jbig2 = false;

                for (Map.Entry<String, InputStream> entry : imageMap.entrySet()) {

                    if ("jb2".equals(entry.getKey())) {
                        image = readJbig2Image(entry.getValue());
                        jbig2 = true;
                    } else {
                        type = entry.getKey();
                        // ImageIO.read returns null for a format it cannot read; a later step then
                        // throws, the exception is printed and the image is left out.
                        image = ImageIO.read(entry.getValue());
                    }

                    entry.getValue().close();
                }

                if (RenderMode.GRAYSCALE.equals(mode)) {
                    image = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null).filter(image, null);
                }

                if (forceScale) {
                    // forceScale is true only for content of OFD seals rendered through drawSeals.
                    image = RenderUtils.prepareImage(image);
                }

                PDImageXObject xobject = null;

                if (jbig2 == false) {
                    ByteArrayOutputStream bao = new ByteArrayOutputStream();
                    // Non-JBIG2 images are encoded again in their own format for
                    // createFromByteArray; if ImageIO has no writer for that format nothing is
                    // written, and the image is dropped through the catch below.
                    ImageIO.write(image, type, bao);
                    xobject = PDImageXObject.createFromByteArray(pdDocument, bao.toByteArray(), null);
                } else {
                    // JBIG2 images are embedded from their decoded pixels through LosslessFactory.
                    xobject = LosslessFactory.createFromImage(pdDocument, image);
                }

                parseBox(imageObject.getBoundary(), scratchBox);

                float x = scratchBox.x;
                // PDF places images by their lower-left corner, so y is the page height minus the
                // box's top and its height.
                float y = pageBox.height - scratchBox.y - scratchBox.height;

                List<CTPath> clip = collectClipPaths(imageObject.getClips());

                // With clips the image fills the boundary and clipPaths adds the clip areas; the
                // CTM then transforms only the clip paths, not the image.
                if (clip != null) {
                    contentStream.transform(Matrix.getTranslateInstance(x, y));

                    contentStream.moveTo(0f, 0f);
                    contentStream.lineTo(scratchBox.width, 0f);
                    contentStream.lineTo(scratchBox.width, scratchBox.height);
                    contentStream.lineTo(0f, scratchBox.height);
                    contentStream.lineTo(0f, 0f);
                    contentStream.closePath();
                    contentStream.clip();

                    clipPaths(clip, contentStream, imageObject.getCTM());

                    parseBox(imageObject.getBoundary(), scratchBox);
                    contentStream.drawImage(xobject, 0f, 0f, scratchBox.width, scratchBox.height);
                } else if (imageObject.getCTM() != null) {
                    contentStream.transform(Matrix.getTranslateInstance(x, y));

                    contentStream.moveTo(0, 0);
                    contentStream.lineTo(scratchBox.width, 0);
                    contentStream.lineTo(scratchBox.width, scratchBox.height);
                    contentStream.lineTo(0, scratchBox.height);
                    contentStream.lineTo(0, 0);
                    contentStream.closePath();
                    contentStream.clip();

                    float[] ctm = parseMatrix(imageObject.getCTM());
                    // The CTM maps the unit image square (y down, from the image's top) into the
                    // box in millimetres; here it is taken to points with y up from the box's
                    // bottom, on top of (x, y). "60 0 0 40 0 0" fills a 60 x 40 mm box.
                    contentStream.drawImage(xobject, new Matrix(ctm[0] * MM_TO_PT, -ctm[1] * MM_TO_PT, -ctm[2] * MM_TO_PT,
                            ctm[3] * MM_TO_PT, ctm[2] * MM_TO_PT + ctm[4], scratchBox.height - ctm[3] * MM_TO_PT - ctm[5]));
                } else {
                    contentStream.transform(Matrix.getTranslateInstance(x, y));
                    // Without clips or a CTM the image is stretched to the boundary's width and
                    // height, aspect ratio not kept.
                    contentStream.drawImage(xobject, 0f, 0f, scratchBox.width, scratchBox.height);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            contentStream.restoreGraphicsState();
        }
    }

    /**
     * Decodes only the first page, index 0, of the JBIG2 stream.
     */
    private BufferedImage readJbig2Image(InputStream inputStream) throws IOException {
        final ImageInputStream input = (new DefaultInputStreamFactory()).getInputStream(inputStream);

        final JBIG2ImageReader reader = new JBIG2ImageReader(new JBIG2ImageReaderSpi());
        reader.setInput(input);
        return reader.read(0, reader.getDefaultReadParam());
    }

    // 剪切路径处理方法
    private void clipPaths(List<CTPath> clip, PDPageContentStream stream, String CTM) throws Exception {
        // Multiplying all six CTM entries by MM_TO_PT applies the CTM in millimetres and converts
        // to points in one step, since 2.835·(a·x + c·y + e) = (2.835a)·x + (2.835c)·y + 2.835e.
        AffineTransform pathTransform = null;
        if (CTM != null) {
            String[] ss = CTM.split(" ");
            float[] floats = new float[ss.length];
            for (int i = 0; i < floats.length; i++) {
                floats[i] = Float.parseFloat(ss[i]) * MM_TO_PT;
            }
            pathTransform = new AffineTransform(floats[0], floats[1], floats[2], floats[3], floats[4], floats[5]);
        }

        // Clip paths stay in millimetres until this transform is applied. Without a CTM,
        // mmToPtTransform only converts them to points.
        if (pathTransform == null)
            pathTransform = mmToPtTransform;

        // clipArea grows across iterations: each clip path is added, and the union so far is
        // written out and clipped to. Clipping intersects with the clip already in force,
        // including the boundary clip the caller set.
        Area clipArea = new Area();
        for (int k = 0; k < clip.size(); k++) {
            CTPath ctPath = clip.get(k);

            if (ctPath.getBoundary() != null) {
                // Clip paths are parsed and built in millimetres, moved by their own boundary
                // origin, and only then taken to points by pathTransform.
                float[] ops = parseAbbreviatedPath(ctPath.getAbbreviatedData());

                GeneralPath path = new GeneralPath();
                buildPath(ops, path, 1f, 1f);

                float[] clipBox = parseFloatValues(ctPath.getBoundary());

                path.transform(AffineTransform.getTranslateInstance(clipBox[0], clipBox[1]));

                Area areaPath = new Area(path);

                clipArea.add(areaPath);

                PathIterator iterator = clipArea.getPathIterator(pathTransform);

                float[] coords = new float[6];

                while (!iterator.isDone()) {
                    int segmentType = iterator.currentSegment(coords);

                    switch (segmentType) {
                    case PathIterator.SEG_MOVETO:
                        // y is mirrored within scratchBox.height, so the caller must have parsed
                        // its own boundary into scratchBox first.
                        stream.moveTo(coords[0], scratchBox.height - coords[1]);
                        break;
                    case PathIterator.SEG_LINETO:
                        stream.lineTo(coords[0], scratchBox.height - coords[1]);
                        break;
                    case PathIterator.SEG_QUADTO:
                        stream.curveTo1(coords[0], scratchBox.height - coords[1], coords[2],
                                scratchBox.height - coords[3]);
                        break;
                    case PathIterator.SEG_CUBICTO:
                        stream.curveTo(coords[0], scratchBox.height - coords[1], coords[2], scratchBox.height - coords[3],
                                coords[4], scratchBox.height - coords[5]);
                        break;
                    case PathIterator.SEG_CLOSE:
                        stream.closePath();
                        break;
                    default:
                        throw new Error("invalid segmentType:" + segmentType);
                    }
                    iterator.next();
                }

                // clip() also ends the path, so each pass starts from an empty path.
                stream.closePath();
                stream.clip();
            }
        }
    }

    // 解析浮点数值的辅助方法
    private static float[] parseFloatValues(String boundary) {
        String[] ss = boundary.split(" ");
        float[] floats = new float[ss.length];
        for (int i = 0; i < floats.length; i++) {
            floats[i] = Float.parseFloat(ss[i]);
        }
        return floats;
    }

    // 收集剪切路径的辅助方法
    private static List<CTPath> collectClipPaths(CTGraphicUnit.Clips clips) {
        // Flattens the areas of every Clip into one list, in order; it returns null instead of an
        // empty list when there are none, and callers test for null.
        List<CTPath> clip = null;
        if (clips != null && clips.getClip() != null) {
            for (CTClip ctClip : clips.getClip()) {
                if (ctClip.getArea() != null) {
                    for (CTClip.Area area : ctClip.getArea()) {
                        if (clip == null) {
                            clip = new ArrayList<>();
                        }
                        clip.add(area.getPath());
                    }
                }
            }
        }
        return clip;
    }

    // 印章处理方法
    private void drawSeals(OfdDocument document, PDPage pdPage, PDPageContentStream contentStream, int pageIndex,
            RenderMode mode) throws Exception {
        // Seals are matched to this page by page ID and drawn in list order. An OFD seal is
        // rendered as vector content from its own package; image seals become lossless image
        // XObjects drawn on each boundary.
        List<SealEntry> seals = document.seals;

        PDImageXObject sealImage = null;

        for (SealEntry seal : seals) {
            if (seal.pageId.equals(pageIdByIndex.get(pageIndex))) {

                // sealImage is reset per seal, so an OFD seal never reuses the previous seal's
                // picture.
                sealImage = null;
                Rectangle2D.Float offset = new Rectangle2D.Float(0, 0, 0, 0);

                if (seal.type != null && seal.type.toLowerCase().equals("ofd")) {

                    // The seal bytes go to a temporary file because OfdReader loads from a File;
                    // the file is deleted in the finally block.
                    File file = File.createTempFile(UUID.randomUUID().toString(), "ofd");
                    FileOutputStream fos = new FileOutputStream(file);

                    try {
                        RenderUtils.copyStream(seal.data, fos);
                        fos.close();

                        OfdReader reader = new OfdReader();
                        reader.load(file);

                        List<OfdDocument> docAry = reader.getDocuments();

                        for (String boundary : seal.boundaries) {
                            parseBox(boundary, scratchBox);
                            contentStream.saveGraphicsState();
                            // Shifting by -y composes with the page-height flip inside the drawing
                            // helpers: an object at y in the seal lands at page height minus
                            // (boundary y + object y).
                            contentStream.transform(Matrix.getTranslateInstance(scratchBox.x, -scratchBox.y));
                            for (OfdDocument doc : docAry) {
                                List<Page> pageAry = reader.loadPages(doc);
                                for (Page page : pageAry) {
                                    try {
                                        // Every page of every document in the seal package is
                                        // drawn at each boundary with forceTransform true; a
                                        // failing page is printed and the rest go on.
                                        renderPageContent(page, doc, pdPage, contentStream, mode, true);
                                    } catch (Throwable e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            contentStream.restoreGraphicsState();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                        // The exception is rethrown after cleanup and ends drawSeals; convertPages
                        // prints it, so the page's remaining seals and other annotations are not
                        // drawn.
                        throw e;
                    } finally {
                        fos.close();
                        file.delete();
                    }
                } else {
                    // PRINT and GRAYSCALE both turn image seals gray.
                    boolean gray = mode.equals(RenderMode.GRAYSCALE) || mode.equals(RenderMode.PRINT);
                    if (seal.type != null && seal.type.equals("png")) {
                        BufferedImage bufferedImage = ImageIO.read(seal.data);

                        if (gray) {
                            bufferedImage = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null)
                                    .filter(bufferedImage, null);
                        }

                        BufferedImage prepared = RenderUtils.prepareImage(bufferedImage);
                        // The copy is TYPE_INT_ARGB, so it keeps transparency.
                        BufferedImage resizedImage = new BufferedImage(prepared.getWidth(), prepared.getHeight(),
                                BufferedImage.TYPE_INT_ARGB);
                        // seal.clip, parsed in points, offsets the picture: with a clip x of 10
                        // mm, offset.x is 28.35, the image moves left by (int)(28.35 × 2.835 / 2)
                        // = 40 pixels, and the placement below moves right by 28. A null clip
                        // leaves the offset at 0.
                        parseBox(seal.clip, offset);

                        Graphics g = resizedImage.getGraphics();
                        g.drawImage(prepared, (int) -(offset.x * MM_TO_PT / 2), (int) -(offset.y * MM_TO_PT / 2), null);
                        g.dispose();

                        sealImage = LosslessFactory.createFromImage(pdDocument, resizedImage);
                    } else {
                        BufferedImage bufferedImage = ImageIO.read(seal.data);

                        if (gray) {
                            bufferedImage = new ColorConvertOp(ColorSpace.getInstance(ColorSpace.CS_GRAY), null)
                                    .filter(bufferedImage, null);
                        }

                        sealImage = LosslessFactory.createFromImage(pdDocument, bufferedImage);
                    }
                }

                // The same image is drawn at every boundary of the seal, sized to that boundary
                // and placed by its lower-left corner.
                for (String boundary : seal.boundaries) {
                    if (sealImage != null) {
                        parseBox(boundary, scratchBox);
                        
                        contentStream.drawImage(sealImage, scratchBox.x + ((int) offset.x),
                                ((int) offset.y) + pageBox.height - scratchBox.y - scratchBox.height,
                                scratchBox.width, scratchBox.height);
                    }
                }

                // In PRINT and STAMP modes a stamp.png next to the code location (the jar's
                // folder, or the parent of the classes folder) is read again for each matching
                // seal and drawn at its pixel size.
                if (mode.equals(RenderMode.PRINT) || mode.equals(RenderMode.STAMP)) {
                    PDImageXObject img = null;

                    String appHome = OfdToPdfConverter.class.getProtectionDomain().getCodeSource().getLocation()
                            .getFile();
                    File appHomeDir = new File(appHome).getParentFile();

                    File file = new File(appHomeDir, "stamp.png");
                    if (file.exists()) {
                        try (FileInputStream inputStream = new FileInputStream(file)) {
                            BufferedImage bufferedImage = ImageIO.read(inputStream);
                            img = LosslessFactory.createFromImage(pdDocument, bufferedImage);
                        }
                    }

                    if (img != null) {
                        // Placed from scratchBox as last parsed, which is the seal's last boundary
                        // when it has any: 5 pt to its left and top-aligned with it.
                        contentStream.drawImage(img, scratchBox.x - 5, pageBox.height - scratchBox.y - img.getHeight());
                    }
                }
            }
        }
    }

    // 将边界字符串解析到给定矩形中（毫米转换为磅）
    private static void parseBox(String boundary, Rectangle2D.Float box) {
        // A null boundary leaves the box unchanged, so the previous values remain.
        if (boundary == null) {
            return;
        }
        String[] ss = boundary.split(" ");
        // "10 20 30 40" becomes x 28.35, y 56.69, width 85.04 and height 113.39 points; y still
        // counts down from the page top.
        box.x = Float.parseFloat(ss[0]) * MM_TO_PT;
        box.y = Float.parseFloat(ss[1]) * MM_TO_PT;
        box.width = Float.parseFloat(ss[2]) * MM_TO_PT;
        box.height = Float.parseFloat(ss[3]) * MM_TO_PT;
    }

    // Delta解析辅助方法
    private static Float[] parseDeltas(String deltaStr) {
        // No cap, so every repeat is expanded in full.
        return parseDeltas(deltaStr, Integer.MAX_VALUE);
    }

    // Delta解析辅助方法，重复项展开的数量不超过maxCount
    private static Float[] parseDeltas(String deltaStr, int maxCount) {
        // Blank or null input gives null, which callers read as no deltas at all.
        if (StringUtils.isBlank(deltaStr)) {
            return null;
        }

        String[] ss = deltaStr.split(" ");
        List<Float> deltaList = new ArrayList<Float>();
        for (int i = 0; i < ss.length; i++) {
            // Plain values are always added; a "g count value" triple adds count copies, cut to
            // the room left under maxCount. "1 g 3 2 0.5" gives [2.83, 5.67, 5.67, 5.67, 1.42],
            // and with maxCount 3 gives [2.83, 5.67, 5.67, 1.42], since plain values are not
            // capped.
            if (!"g".equals(ss[i])) {
                deltaList.add(Float.parseFloat(ss[i]) * MM_TO_PT);
            } else {
                int times = Math.min(Integer.parseInt(ss[i + 1]), maxCount - deltaList.size());
                for (int j = 0; j < times; j++) {
                    deltaList.add(Float.parseFloat(ss[i + 2]) * MM_TO_PT);
                }
                i += 2;
            }
        }

        return deltaList.toArray(new Float[deltaList.size()]);
    }

    // 颜色设置辅助方法
    private static void setColor(PDPageContentStream stream, CTColor color, boolean fill) throws Exception {
        // Components are 0 to 255 integers in RGB order, and one value is used as a gray level on
        // all three channels, so "128" gives (128, 128, 128). Other component counts set nothing,
        // non-integer values throw NumberFormatException, and the colour's colour space is not
        // consulted.
        if (color != null && color.getValue() != null) {
            String[] ss = color.getValue().split(" ");

            int[] colorValue = new int[ss.length];
            for (int i = 0; i < colorValue.length; i++) {
                colorValue[i] = Integer.parseInt(ss[i]);
            }

            if (fill) {
                if (colorValue.length == 1) {
                    stream.setNonStrokingColor(colorValue[0], colorValue[0], colorValue[0]);
                } else if (colorValue.length == 3) {
                    stream.setNonStrokingColor(colorValue[0], colorValue[1], colorValue[2]);
                }
            } else {
                if (colorValue.length == 1) {
                    stream.setStrokingColor(colorValue[0], colorValue[0], colorValue[0]);
                } else if (colorValue.length == 3) {
                    stream.setStrokingColor(colorValue[0], colorValue[1], colorValue[2]);
                }
            }
        }
    }

    // 缩写路径解析辅助方法
    private static float[] parseAbbreviatedPath(String abbreviatedPath) {
        // Encodes like drawPath's parser but keeps millimetres, since clipPaths converts through
        // its own transform; unrecognised tokens add nothing and leave trailing zero slots in ops.
        String[] ss = abbreviatedPath.trim().split(" ");
        float[] ops = new float[ss.length];

        int as = 0;
        int m = ss.length;
        for (int i = 0; i < m; i++) {
            switch (ss[i]) {
            case "M": // M
                ops[as++] = 0;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                i += 2;
                break;

            case "L": // L
                ops[as++] = 1;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                i += 2;
                break;
            case "B": // B
                ops[as++] = 3;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                ops[as++] = Float.parseFloat(ss[i + 3]);
                ops[as++] = Float.parseFloat(ss[i + 4]);
                ops[as++] = Float.parseFloat(ss[i + 5]);
                ops[as++] = Float.parseFloat(ss[i + 6]);
                i += 6;
                break;
            case "A": // A
                ops[as++] = 6;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                ops[as++] = Float.parseFloat(ss[i + 3]);
                ops[as++] = Float.parseFloat(ss[i + 4]);
                ops[as++] = Float.parseFloat(ss[i + 5]);
                ops[as++] = Float.parseFloat(ss[i + 6]);
                ops[as++] = Float.parseFloat(ss[i + 7]);
                i += 7;
                break;
            case "Q": // Q
                ops[as++] = 4;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                ops[as++] = Float.parseFloat(ss[i + 3]);
                ops[as++] = Float.parseFloat(ss[i + 4]);
                i += 4;
                break;
            case "S": // S
                ops[as++] = 2;
                ops[as++] = Float.parseFloat(ss[i + 1]);
                ops[as++] = Float.parseFloat(ss[i + 2]);
                i += 2;
                break;

            case "C": // C
                ops[as++] = 5;
                break;
            }
        }

        return ops;
    }

    // 无CTM时剪切路径使用的毫米到磅缩放变换
    private static final AffineTransform mmToPtTransform = new AffineTransform(1 * MM_TO_PT, 0, 0,
            1 * MM_TO_PT, 0, 0);

    /**
     * 渲染模式枚举
     * <p>
     * 定义不同的渲染模式，用于控制PDF文档的输出特性
     * 包括各种场景下的渲染方式
     */
    public enum RenderMode
    {
        DEFAULT, // 默认模式
        GRAYSCALE, // 灰度模式
        ANNOTATION, // 批注模式
        STAMP, // 印章模式
        PRINT; // 打印模式

        public static RenderMode fromCode(String mode)
        {
            // A null code means DEFAULT, and codes other than "0" to "4" also fall back to DEFAULT
            // below.
            if (mode == null)
            {
                mode = "0";
            }
            switch (mode)
            {
            case "0":
                return DEFAULT;
            case "1":
                return GRAYSCALE;
            case "2":
                return ANNOTATION;
            case "3":
                return STAMP;
            case "4":
                return PRINT;
            }
            return DEFAULT;
        }
    }

}
