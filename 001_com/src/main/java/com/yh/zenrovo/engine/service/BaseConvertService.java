/*
 * Converts a PDF source into OFD parts for one document, numbered 0, and pushes them to the cache
 * for a builder to assemble. convert stores the context and keys and starts a new IdSource, then
 * writePageEntries walks the pages. For each page it issues an ID and writes a page entry and a
 * Content.xml that writePage builds from text, paths and images or a full-page render, plus any
 * annotations. The document's attachments are written last. All parts and files reach the cache
 * through addPart and writeFile, under keys from CacheKeys. When conversion ends, the listener
 * receives one subtask with MAIN and ATTACH; subclasses choose the page steps through getPageFlags
 * and add further parts in process.
 */
package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ErrorLog;
import com.yh.zenrovo.core.ProcessType;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.core.SubTaskListener;
import com.yh.zenrovo.engine.result.ConvertResult;
import com.yh.zenrovo.engine.service.pdf.PageShapeExtractor;
import com.yh.zenrovo.engine.service.pdf.PdfExtractor;
import com.yh.zenrovo.engine.service.pdf.annotation.ShapeFactory;
import com.yh.zenrovo.engine.service.pdf.element.TextRun;
import com.yh.zenrovo.engine.service.pdf.extract.AnnotationContext;
import com.yh.zenrovo.engine.service.pdf.model.PathElement;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;
import com.yh.zenrovo.engine.service.pdfmodel.PdfModelConverter;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;
import com.yh.zenrovo.model.PartType;

import com.yh.zenrovo.xml.DocumentTask;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.apache.pdfbox.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.state.PDGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.dom4j.Element;
import org.dom4j.QName;
import org.norrilia.common.OfdNamespaces;
import org.norrilia.common.res.media.MediaType;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.NumberList;
import org.norrilia.core.basic.Rect;
import org.norrilia.core.basic.ResourceContext;
import org.norrilia.core.basic.StringValue;
import org.norrilia.core.basic.pages.Page;
import org.norrilia.core.document.content.layer.object.PatternFill;
import org.norrilia.core.document.content.layer.object.ShapeGroup;
import org.norrilia.core.graph.path.FillRule;
import org.norrilia.core.structure.document.PageArea;
import org.norrilia.core.style.color.value.ColorValue;
import org.norrilia.core.style.stroke.ShapeProps;
import org.norrilia.core.text.font.FontInfo;
import org.norrilia.core.text.object.TextObject;
import org.norrilia.core.types.Loc;
import org.norrilia.font.FontResource;
import org.norrilia.layout.BoundingBox;
import org.norrilia.layout.element.AnnotationElement;
import org.norrilia.layout.media.ImageData;
import org.norrilia.layout.resource.ResourceCache;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 转换服务基类：把源文档转换为OFD部件写入缓存，完成后通知组装
 */
public abstract class BaseConvertService {

    @Autowired
    protected CacheService cache;
    /**
     * Replaced at the start of each inner convert call; the file-based convert builds it with
     * complete mode, the task's output format and its print preferences.
     */
    protected ConvertContext context;
    /** 缓存键 */
    protected CacheKeys cacheKeys;
    /** 当前文档的对象标识 */
    protected IdSource idProvider;
    /**
     * Holds the raw source, which writePageEntries loads as a PDF; it is replaced on each convert
     * call.
     */
    private byte[] sourceBytes;
    /** 整页图像的分辨率 */
    private static final int PAGE_DPI = 150;
    /** 已登记的字体：名称 → 字体与其标识 */
    private Map<String, FontResource> fontMap;
    /**
     * Maps a font name to the ID issued when the font was first registered, so text objects on
     * later pages reuse that ID. Both font maps are reset at the start of writePageEntries.
     */
    private Map<String, Long> fontIds;

    /**
     * 页面的处理步骤（PartType 按位）
     */
    protected abstract int[] getPageFlags();

    /**
     * 转换源文档，部件经 addPart 与缓存输出
     */
    public abstract ConvertResult process();

    /**
     * 转换任务的第一个文件并组装，返回组装写出的包内文件
     */
    public <B extends BaseDocumentBuilder & SubTaskListener> List<CacheData> convert(CacheKeys keys, DocumentTask task, B builder) throws IOException {
        // This local shadows the field; the inner convert stores it as this.context.
        ConvertContext context = new ConvertContext();
        context.setCompleteMode(true);
        context.setOutputFormat(task.getTargetType());
        context.setPrintPreferences(task.getPrintPreferences());
        // The builder is initialized with the same context and keys before conversion, because the
        // inner convert reports back to it when the subtask is done.
        builder.init(context, keys);
        // Only the first attachment is converted and it is read from a local path; an empty list
        // or a missing file throws before conversion starts.
        String file = task.getAttachments().getAttachList().get(0).getFileInfo().getFileLoc();
        boolean result = convert(context, keys, Files.readAllBytes(Paths.get(file)), builder);
        // The output is copied into a new list before the output key is deleted below; a null
        // output becomes an empty list.
        List<CacheData> output = builder.getOutput() == null ? new ArrayList<>() : new ArrayList<>(builder.getOutput());
        // The output key is cleared whether or not conversion succeeded, before the result is
        // checked.
        cache.delete(keys.outputKey());
        // Fails when conversion reported an error or the builder produced no files.
        if (!result || output.isEmpty()) {
            throw new IllegalStateException("conversion failed: " + file);
        }
        return output;
    }

    /**
     * 转换一个文档（序号0），再以其子任务回调组装；转换抛出异常时回调结果为失败
     *
     * @return 转换是否成功
     */
    public boolean convert(ConvertContext context, CacheKeys keys, byte[] source, SubTaskListener listener) {
        this.context = context;
        this.cacheKeys = keys;
        this.sourceBytes = source;
        // Every call starts a new IdSource for document 0, so object IDs restart at 1.
        this.idProvider = new IdSource(0);
        // Assembly is asked for MAIN and ATTACH, 1 | 4 = 5; SIGNATURES and TOIMG are not
        // requested.
        SubTask subTask = new SubTask(idProvider.getDocId(), ProcessType.MAIN.getCode() | ProcessType.ATTACH.getCode());
        boolean result = true;
        try {
            // Pages are written before process, and both draw IDs from the same source, so IDs
            // issued in process follow those of every page.
            writePageEntries();
            process();
        } catch (RuntimeException e) {
            // Only unchecked exceptions are caught; a PDF that fails to load arrives here as
            // UncheckedIOException and turns the result to false.
            ErrorLog.error("转换失败：" + e);
            result = false;
        }
        // The listener is told the result even after a caught failure, so assembly learns of the
        // subtask either way.
        listener.onSubTaskDone(subTask.getType(), Collections.singletonList(subTask), result);
        return result;
    }

    /**
     * 页面步骤：按页序为每页发放标识，写出页面入口（Page ID BaseLoc）与页面文件 Pages/Page_N/Content.xml，
     * 页面所用字体（PublicRes）、图像（DocumentRes）连同其文件、页面注释，最后写出文档的附件。
     * 每页按 getPageFlags()[0] 转换，出错时按 getPageFlags()[1] 重做；源文档无法读取时转换失败
     */
    protected void writePageEntries() {
        PDDocument pdf;
        try {
            // A load failure becomes UncheckedIOException, which the inner convert reports as a
            // failed conversion.
            pdf = PDDocument.load(sourceBytes);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // Both font maps start empty for each document, so fonts and IDs from a previous
        // conversion are not reused.
        fontMap = new HashMap<>();
        fontIds = new HashMap<>();
        try {
            // The first page's media box is the reference size; any page whose size differs gets
            // its own area below.
            PDRectangle first = PdfExtractor.firstPageMediaBox(pdf);
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                // Page folders are numbered from 0, so the first page is Pages/Page_0/Content.xml;
                // writeFile later adds the document root in front.
                String loc = "Pages/Page_" + i + "/Content.xml";
                // The page ID is issued before writePage issues the layer ID, so with nothing
                // issued before, page 0 gets ID 1 and its layer ID 2.
                long pageId = idProvider.nextId();
                // The Page entry with its ID and BaseLoc goes to this document's pages list.
                addPart(PartType.PAGE, new Page(pageId, Loc.of(loc)));
                OfdElement page = OfdElement.create("Page");
                PDPage pdPage = pdf.getPage(i);
                // A page rotated by 90 or 270 swaps width and height: a 595 × 842 media box
                // rotated 90 is treated as 842 wide and 595 high.
                boolean turned = pdPage.getRotation() == 90 || pdPage.getRotation() == 270;
                float width = turned ? pdPage.getMediaBox().getHeight() : pdPage.getMediaBox().getWidth();
                float height = turned ? pdPage.getMediaBox().getWidth() : pdPage.getMediaBox().getHeight();
                // 尺寸与文档页面区域（第一页）不同的页面带有自己的页面区域
                if (width != first.getWidth() || height != first.getHeight()) {
                    PageArea area = new PageArea();
                    // Width and height are converted with PdfGeometry.toUnit and rounded; the box
                    // always starts at 0, 0.
                    area.setPhysicalBox(new Rect(0, 0, PdfGeometry.round(PdfGeometry.toUnit(width)), PdfGeometry.round(PdfGeometry.toUnit(height))));
                    // The element is renamed to Area, keeping its namespace.
                    area.setQName(QName.get("Area", area.getNamespace()));
                    page.add(area);
                }
                OfdElement content = OfdElement.create("Content");
                try {
                    // The first attempt uses getPageFlags()[0]. Any IOException or runtime error
                    // on the page triggers a second writePage with getPageFlags()[1]. IDs drawn by
                    // the failed attempt are not reused. An error in the second attempt propagates
                    // and fails the whole conversion.
                    content.add(writePage(pdf, i, pageId, getPageFlags()[0]));
                } catch (IOException | RuntimeException e) {
                    ErrorLog.error("第" + (i + 1) + "页改按图像转换：" + e);
                    content.add(writePage(pdf, i, pageId, getPageFlags()[1]));
                }
                page.add(content);
                // Page files are written with an XML declaration, unlike cached parts, which
                // toXmlBytes writes without one.
                writeFile(loc, DocumentUtil.toXmlBytes(page, true));
            }
            // Attachments are written once, after every page, so their IDs follow those of all
            // page objects.
            writeAttachments(pdf);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } finally {
            // The PDF is closed whether the pages succeed or fail.
            IOUtils.closeQuietly(pdf);
        }
    }

    /**
     * 一页的图层：flags 含 PAGE 时为文字、路径与图像对象，含 IMG 时为整页图像；含 ANNOT 时另写出页面注释
     */
    private OfdElement writePage(PDDocument pdf, int index, long pageId, int flags) throws IOException {
        PDPage page = pdf.getPage(index);
        OfdElement layer = OfdElement.create("Layer");
        // The layer takes its ID before shapes and resources are extracted, so it precedes any IDs
        // they draw.
        layer.addAttribute("ID", String.valueOf(idProvider.nextId()));
        // 注释的路径也由它取得，须先处理过页面
        PageShapeExtractor shapes = new PageShapeExtractor(page, idProvider);
        // 图案单元中的图像经它登记资源标识，文字与路径写成后作为多媒体资源写出
        ResourceCache resources = new ResourceCache(idProvider::nextId);
        // Shapes register pattern images into this cache during extract, so it must be attached
        // before extract runs.
        shapes.setResources(resources);
        shapes.extract();
        if (DocumentUtil.hasStep(flags, PartType.PAGE.getCode())) {
            // Text objects go into the layer before paths and images.
            writeText(pdf, index, layer);
            for (PathElement p : shapes.getPaths()) {
                // A path element carrying an image becomes an image object; one lacking bounds or
                // style is dropped.
                if (p.getImage() != null) {
                    layer.add(toImageObject(p.getImage()));
                } else if (p.getBounds() != null && p.getStyle() != null) {
                    layer.add(toPathObject(p));
                }
            }
            // Each image registered during extraction is written as its own media resource, under
            // the ID the resource cache gave it.
            for (Map.Entry<Long, byte[]> image : resources.getImages().entrySet()) {
                byte[] data = image.getValue();
                // Data starting with FF D8, the JPEG start-of-image marker, gets a .jpg name;
                // anything else, including data shorter than two bytes, gets .png.
                boolean jpeg = data.length > 1 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8;
                writeMedia(image.getKey(), PdfExtractor.IMAGE_PREFIX + image.getKey() + (jpeg ? ".jpg" : ".png"), data);
            }
        }
        if (DocumentUtil.hasStep(flags, PartType.IMG.getCode())) {
            // The whole page is rendered at PAGE_DPI and encoded as PNG.
            BufferedImage image = new PDFRenderer(pdf).renderImageWithDPI(index, PAGE_DPI);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            // Pixels are converted to millimetres at 150 DPI: a 1240-pixel width gives 1240 × 25.4
            // / 150 ≈ 209.97 before PdfGeometry.round.
            double w = PdfGeometry.round(image.getWidth() * 25.4 / PAGE_DPI), h = PdfGeometry.round(image.getHeight() * 25.4 / PAGE_DPI);
            // The file name uses a fresh ID, separate from the two IDs that toImageObject then
            // issues for the resource and the object.
            ImageData data = new ImageData(w, h, PdfExtractor.IMAGE_PREFIX + idProvider.nextId() + ".png", png.toByteArray());
            // The matrix scales the unit image square to the full width and height, placed at the
            // origin.
            data.setMatrix(new double[]{w, 0, 0, h, 0, 0});
            layer.add(toImageObject(data));
        }
        if (DocumentUtil.hasStep(flags, PartType.ANNOT.getCode())) {
            // Annotations draw on the shapes extracted above, so the page must have been extracted
            // first.
            OfdElement annots = OfdElement.create("PageAnnot");
            for (PDAnnotation a : page.getAnnotations()) {
                // Each PDF annotation is converted separately; a null result, meaning it was not
                // converted, is skipped.
                AnnotationElement annot = PdfModelConverter.toAnnotation(a, shapes, new AnnotationContext(), null, idProvider, page);
                if (annot != null) {
                    annots.add(annot);
                }
            }
            // Annotation.xml and its page entry are written only when at least one annotation was
            // converted.
            if (!annots.elements().isEmpty()) {
                String loc = "Pages/Page_" + index + "/Annotation.xml";
                writeFile(loc, DocumentUtil.toXmlBytes(annots, true));
                OfdElement entry = OfdElement.create("Page");
                entry.addAttribute("PageID", String.valueOf(pageId));
                // FileLoc holds the path relative to the document, such as
                // Pages/Page_2/Annotation.xml for the third page.
                entry.addElement(QName.get("FileLoc", entry.getNamespace())).setText(loc);
                addPart(PartType.ANNOT, entry);
                // Set again for each page that has annotations, always to the same index name.
                cacheKeys.currentDocument().setAnnotations("Annotations.xml");
            }
        }
        return layer;
    }

    /**
     * 页面文字：新字体登记到 PublicRes（内嵌字体连同文件），文字对象按字体名引用
     */
    private void writeText(PDDocument pdf, int index, OfdElement layer) throws IOException {
        PDPage page = pdf.getPage(index);
        // The fonts seen so far are passed in; a font with no name, or one already registered on
        // an earlier page, is skipped, so each name gets one ID per document.
        for (FontResource font : PdfExtractor.extractFonts(page, null, fontMap)) {
            if (font.getName() == null || fontMap.containsKey(font.getName())) {
                continue;
            }
            fontMap.put(font.getName(), font);
            long id = idProvider.nextId();
            fontIds.put(font.getName(), id);
            FontInfo info = new FontInfo();
            info.setId(id);
            info.setFontName(font.getName());
            info.setFamilyName(font.getFamily());
            // Only fonts with embedded data get a FontFile and a file under Res; the others are
            // referenced by name alone.
            if (font.getData() != null) {
                // Characters other than word characters, dot, plus and minus become underscores,
                // so "My Font.ttf" becomes "My_Font.ttf".
                String file = font.getFileName().replaceAll("[^\\w.+-]", "_");
                info.setFontFile(new StringValue(file));
                writeFile("Res/" + file, font.getData());
            }
            // The font info goes to this document's PublicRes list, without an XML declaration.
            cache.setList(new CacheData(cacheKeys.publicResKey(idProvider.getDocId()), toXmlBytes(info), idProvider.getDocId()));
        }
        List<TextPosition> positions = new ArrayList<>();
        List<PDGraphicsState> states = new ArrayList<>();
        // The stripper records every glyph together with a clone of the graphics state at that
        // moment; the clone keeps later state changes from altering what was recorded.
        PDFTextStripper stripper = new PDFTextStripper() {
            @Override
            protected void processTextPosition(TextPosition text) {
                positions.add(text);
                states.add(getGraphicsState().clone());
            }
        };
        // PDFTextStripper counts pages from 1, so index i maps to page i + 1 for both the start
        // and the end.
        stripper.setStartPage(index + 1);
        stripper.setEndPage(index + 1);
        // The returned text is discarded; the call only drives processTextPosition for this page.
        stripper.getText(pdf);
        for (TextRun run : PdfExtractor.buildTextRuns(positions, states, fontMap, idProvider, page)) {
            TextObject text = run.getTextObject();
            text.setId(idProvider.nextId());
            // The font ID is looked up by the run's font name in fontIds, which was filled above
            // or on an earlier page.
            text.setFont(fontIds.get(run.getFont().getName()));
            String[] glyphs = run.getGlyphIds().getValues();
            // A CGTransform is added only when the run has glyph IDs; it maps every code from
            // position 0 to every glyph. For example, TextCode "ab" with two glyphs gives
            // CodeCount 2 and GlyphCount 2.
            if (glyphs.length > 0) {
                String code = text.element("TextCode").getText();
                OfdElement cg = OfdElement.create("CGTransform");
                cg.addAttribute("CodePosition", "0");
                // codePointCount counts a surrogate pair as one code, so characters outside the
                // BMP count once.
                cg.addAttribute("CodeCount", String.valueOf(code.codePointCount(0, code.length())));
                cg.addAttribute("GlyphCount", String.valueOf(glyphs.length));
                cg.addElement(QName.get("Glyphs", cg.getNamespace())).setText(run.getGlyphIds().toString());
                text.add(cg);
            }
            layer.add(text);
        }
    }

    /**
     * 图像对象，图像经 writeMedia 登记
     */
    private PatternFill toImageObject(ImageData image) {
        // Two IDs are drawn, the resource first and then the image object.
        long resId = idProvider.nextId();
        writeMedia(resId, image.getFileName(), image.getData());
        PatternFill object = new PatternFill(idProvider.nextId());
        object.setResourceId(resId);
        // Boundary and CTM come from the image's position, size and matrix, each value rounded
        // with PdfGeometry.round.
        object.setBoundary(new Rect(PdfGeometry.round(image.getX()), PdfGeometry.round(image.getY()),
                PdfGeometry.round(image.getWidth()), PdfGeometry.round(image.getHeight())));
        double[] m = image.getMatrix();
        object.setCtm(new NumberList(PdfGeometry.round(m[0]), PdfGeometry.round(m[1]), PdfGeometry.round(m[2]),
                PdfGeometry.round(m[3]), PdfGeometry.round(m[4]), PdfGeometry.round(m[5])));
        return object;
    }

    /**
     * 图像登记为 DocumentRes 的多媒体，文件写在 Res 下
     */
    private void writeMedia(long resId, String fileName, byte[] data) {
        OfdElement media = OfdElement.create("MultiMedia");
        media.addAttribute("ID", String.valueOf(resId));
        media.addAttribute("Type", MediaType.Image.name());
        media.addElement(QName.get("MediaFile", media.getNamespace())).setText(fileName);
        // The IMG part type routes this entry to the document's resource list through addPart, and
        // the bytes go to Res/ under the same file name.
        addPart(PartType.IMG, media);
        writeFile("Res/" + fileName, data);
    }

    /**
     * 路径对象：外接框、填充与描边、线型，路径数据相对外接框
     */
    private ShapeGroup toPathObject(PathElement p) {
        BoundingBox b = p.getBounds();
        ShapeProps style = p.getStyle();
        ShapeGroup path = new ShapeGroup(new ResourceContext(idProvider.nextId()));
        path.setBoundary(new Rect(b.getX(), b.getY(), b.getWidth(), b.getHeight()));
        path.setLineWidth(style.getLineWidth());
        // The stroke and fill flags follow whether each color is set; colors are cloned so the
        // path does not share color objects with the extracted style.
        path.setStroke(style.getStrokeColor() != null);
        if (style.getStrokeColor() != null) {
            path.setStrokeColor((ColorValue) style.getStrokeColor().clone());
        }
        path.setFill(style.getFillColor() != null);
        if (style.getFillColor() != null) {
            path.setFillColor((ColorValue) style.getFillColor().clone());
        }
        // Only even-odd is written; any other fill rule leaves Rule absent.
        if (p.getFillRule() == FillRule.Even_Odd) {
            path.addAttribute("Rule", FillRule.Even_Odd.toString());
        }
        if (style.getCap() != null) {
            path.setCap(style.getCap());
        }
        if (style.getJoin() != null) {
            path.setJoin(style.getJoin());
        }
        if (style.getDashPattern() != null) {
            path.setDashPattern(style.getDashPattern());
        }
        path.setPathData(ShapeFactory.toPath(p, b));
        return path;
    }

    /**
     * 文档的附件（名称树与附件注释中的内嵌文件），文件写在 Attachs 下
     */
    private void writeAttachments(PDDocument pdf) throws IOException {
        // Names are compared by file name alone, without directories, so a later attachment with
        // the same file name is skipped and Attachs holds one file per name.
        Set<String> names = new HashSet<>();
        for (org.norrilia.layout.element.FileEntry file : PdfExtractor.extractAttachments(pdf, null)) {
            // A null name is skipped first; names.add returns false for a file name already seen.
            if (file.getName() == null || !names.add(Paths.get(file.getName()).getFileName().toString())) {
                continue;
            }
            String name = Paths.get(file.getName()).getFileName().toString();
            // Size is written in KB, so 3000 bytes is 3000 / 1024 ≈ 2.93 before PdfGeometry.round.
            String loc = "Attachs/" + name;
            OfdElement attachment = OfdElement.create("Attachment");
            attachment.addAttribute("ID", String.valueOf(idProvider.nextId()));
            attachment.addAttribute("Name", name);
            attachment.addAttribute("Format", DocumentUtil.getExtension(name));
            if (file.getDate() != null) {
                // Only a date is available, so the creation time is set to midnight.
                attachment.addAttribute("CreationDate", file.getDate().atStartOfDay().format(OfdNamespaces.DATE_TIME_FORMAT));
            }
            // 大小以KB计
            attachment.addAttribute("Size", String.valueOf(PdfGeometry.round(file.getData().length / 1024.0)));
            attachment.addElement(QName.get("FileLoc", attachment.getNamespace())).setText(loc);
            // The attachment entry goes to this document's attachment list and its bytes to
            // Attachs/.
            cache.setList(new CacheData(cacheKeys.attachmentKey(idProvider.getDocId()), toXmlBytes(attachment), idProvider.getDocId()));
            writeFile(loc, file.getData());
            // Set again for each attachment, always to the same index name.
            cacheKeys.currentDocument().setAttachments("Attachments.xml");
        }
    }

    /**
     * 当前文档目录下的包内文件
     */
    private void writeFile(String path, byte[] data) {
        // Every file gets the document root in front, so Pages/Page_0/Content.xml is stored as
        // Doc_0/Pages/Page_0/Content.xml under the output key.
        cache.setList(new CacheData(cacheKeys.outputKey(), new FileEntry(getDocRoot() + path, data)));
    }

    public byte[] getSourceBytes() {
        return sourceBytes;
    }

    /**
     * 当前文档的目录，如 Doc_0/
     */
    public String getDocRoot() {
        return "Doc_" + idProvider.getDocId() + "/";
    }

    public ConvertContext getContext() {
        return context;
    }

    /**
     * 已发放的最大对象标识
     */
    public long getID() {
        return idProvider.getId();
    }

    /**
     * 部件按类型写入：MAIN 入OFD.xml，DOC 入Document.xml，PAGE 页面入口，ANNOT 注释，IMG 文档资源
     */
    public void addPart(PartType type, Element part) {
        // The switch picks the cache list by part type. MAIN goes to the package-wide OFD key and
        // the other named types to per-document keys; every unlisted type, IMG included, falls to
        // the document's resource key.
        int doc = idProvider.getDocId();
        String key;
        switch (type) {
            case MAIN:
                key = cacheKeys.ofdKey();
                break;
            case DOC:
                key = cacheKeys.pageElementKey(doc);
                break;
            case PAGE:
                key = cacheKeys.pagesKey(doc);
                break;
            case ANNOT:
                key = cacheKeys.annotationKey(doc);
                break;
            default:
                key = cacheKeys.documentResKey(doc);
        }
        // Parts are cached as XML without a declaration and tagged with the document number.
        cache.setList(new CacheData(key, toXmlBytes(part), doc));
    }

    /**
     * 部件写入包内文件 path
     */
    public void addPart(PartType type, Element part, String path) {
        // The part type is not used; the target is the cache key for that package path.
        cache.setList(new CacheData(cacheKeys.fileKey(path), toXmlBytes(part), idProvider.getDocId()));
    }

    public Element parseXml(InputStream in) {
        return DocumentUtil.parseXml(in);
    }

    public InputStream openStream(String file) {
        try {
            // The caller owns the stream and must close it; a missing file becomes
            // UncheckedIOException.
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] toXmlBytes(Element element) {
        // Fragments are serialized without an XML declaration, in compact form.
        return DocumentUtil.toXmlBytes(element, false);
    }
}
