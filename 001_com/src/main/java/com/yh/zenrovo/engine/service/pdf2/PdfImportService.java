/*
 * Converts a PDF given as source bytes into document-level output parts: document info, page
 * boxes, a MaxUnitID entry, permission and print settings, and the outline. process loads the
 * PDDocument into a field, then calls writeDocumentInfo, then processPages, which runs
 * writePageBoxes, writeMaxUnitId, writePrintSettings and writeOutline in that order. The
 * PDDocument is closed when process ends. If the PDF could not be loaded, the field stays null:
 * the methods that read it check for null and return early or fall back to defaults. In complete
 * mode, document info goes out as one DocBody part; in any other mode, each info item becomes its
 * own main part.
 */
package com.yh.zenrovo.engine.service.pdf2;

import com.yh.zenrovo.engine.result.ConvertResult;
import com.yh.zenrovo.engine.service.BaseConvertService;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;
import com.yh.zenrovo.engine.service.pdfmodel.PdfModelConverter;
import com.yh.zenrovo.engine.service.pdf.PdfExtractor;
import com.yh.zenrovo.model.PartType;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.xml.PrintPreferences;
import com.yh.zenrovo.common.util.DocumentUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.dom4j.Element;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.root.DocBody;
import org.norrilia.core.structure.body.info.CustomData;
import org.norrilia.core.structure.body.info.CustomDatas;
import org.norrilia.core.structure.body.info.DocInfo;
import org.norrilia.core.structure.body.info.DocUsage;
import org.norrilia.core.structure.body.info.Keywords;
import org.norrilia.core.structure.document.PageArea;
import org.norrilia.core.structure.document.permission.Permission;
import org.norrilia.core.structure.document.permission.Print;
import org.norrilia.core.structure.document.permission.ValidPeriod;
import org.norrilia.core.document.outline.OutlineTree;
import org.norrilia.core.basic.Rect;
import org.norrilia.core.types.Loc;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * Spring request scope creates one instance per HTTP request, so the pdDocument field holds only
 * the current request's PDF.
 */
@Service
@Scope("request")
public class PdfImportService extends BaseConvertService {

    /**
     * Set in process and closed in its finally block; it stays null when there are no source bytes
     * or loading fails.
     */
    private PDDocument pdDocument;
    /**
     * Two flag words, each formed by bitwise OR of part type codes (PAGE with ANNOT, and IMG with
     * ANNOT). They are handed to the base class through getPageFlags.
     */
    final int[] pageFlags = new int[]{PartType.PAGE.getCode() | PartType.ANNOT.getCode()
            , PartType.IMG.getCode() | PartType.ANNOT.getCode()};
    @Override
    protected int[] getPageFlags() {
        return pageFlags;
    }
    @Override
    public ConvertResult process() {
        // When there are no bytes, the rest still runs: pages fall back to default 210 by 297 mm
        // boxes, and only cached document info is used.
        byte[] buf = getSourceBytes();
        if (buf != null) {
            try {
                // A load failure is printed and swallowed, so conversion continues with a null
                // document.
                pdDocument = PDDocument.load(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // The finally block closes the PDF even when writeDocumentInfo throws an unchecked
        // exception, for example from a malformed cached date. That exception then propagates out
        // of process.
        try {
            writeDocumentInfo();

            try {
                processPages();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } finally {
            if (pdDocument != null) {
                try {
                    pdDocument.close();
                } catch (IOException e) {}
            }
        }
        // Always returns null; all output goes through addPart and the cache.
        return null;
    }

    public void writeDocumentInfo() {
        // Complete mode builds a full DocBody around a DocInfo. Otherwise the info items are
        // emitted one by one through readDocumentInfo(false, null).
        boolean put = context.isCompleteMode();
        if (put) {
            // 输出
            DocBody doc = new DocBody();
            DocInfo docInfo = new DocInfo();
            doc.setDocInfo(docInfo);
            // Cached values are applied first and PDF values afterwards, so any non-empty PDF
            // title, author, subject, date, creator or custom data replaces the cached one.
            readDocumentInfo(true, docInfo);
            // These defaults fill only what neither the cache file nor the PDF supplied. For
            // example, a missing creation date becomes today's date.
            if (docInfo.getDocID() == null || docInfo.getDocID().isEmpty()) {
                docInfo.setDocID(DocumentUtil.generateId());
            }
            if (docInfo.getCreationDate() == null) {
                docInfo.setCreationDate(LocalDate.now());
            }
            if (docInfo.getCreator() == null || docInfo.getCreator().isEmpty()) {
                docInfo.setCreator("ExampleCo");
            }
            if (docInfo.getCreatorVersion() == null || docInfo.getCreatorVersion().isEmpty()) {
                docInfo.setCreatorVersion("1.0.0");
            }
            // The path is getDocRoot() concatenated directly with the file name, so any separator
            // has to come from getDocRoot's value.
            doc.setDocRoot(Loc.of(
                    getDocRoot() + "Document.xml"));

            // 签名
            if (cacheKeys.currentDocument().getSignatures() != null) {
                // A Signatures reference is written only when the current cached document reports
                // signatures.
                doc.setSignatures(Loc.of(
                        getDocRoot() + "Signatures.xml"));
            }
            addPart(PartType.MAIN, doc, getContext().getDocumentPath());
        } else {
            // 缓存
            readDocumentInfo(false, null);
        }
    }

    /**
     * 读取缓存文件中的文档信息，再补充PDF自身的文档信息
     * @param append 是否读取为文档属性，否则读取为自定义
     * @param docInfo 文档属性，仅在 append 为 true 时使用
     */
    public void readDocumentInfo(boolean append, DocInfo docInfo) {
        // 获取缓存文件名
        String f = context.getDocInfoFile();
        // When there is no info file, the cache step is skipped and only the PDF's own information
        // is used.
        if (f != null) {
            // 逐项读取各节点
            Element doc = parseXml(openStream(f));
            // Each direct child of the root element is handled by its element name.
            Iterator<Element> items = doc.elementIterator();
            Element item;
            while (items.hasNext()) {
                item = items.next();
                // 如果在文档属性中解析
                if (append) {
                    applyInfoElement(item, docInfo);
                } else {
                    // 如果在自定义属性解析
                    applyCustomElement(item);
                }
            }
        }
        // 再从PDF自身读取，追加
        if (append) {
            // Runs after the cached items so that PDF values take precedence over them.
            fillFromPdfInfo(docInfo);
        } else {
            // A null target tells fillFromPdfInfo to emit each PDF value as a separate main part.
            fillFromPdfInfo(null);
        }
    }

    /**
     * Maps known element names onto DocInfo setters. Singular Keyword and CustomData elements each
     * build a new one-entry collection that replaces the earlier one, so with repeated singular
     * elements only the last one survives.
     */
    public void applyInfoElement(Element e, DocInfo docInfo) {
        String nodeName = e.getName();
        switch (nodeName) {
            case "DocID":
                docInfo.setDocID(e.getText());
                break;
            case "Title":
                docInfo.setTitle(e.getText());
                break;
            case "Author":
                docInfo.setAuthor(e.getText());
                break;
            case "Abstract":
                docInfo.setAbstract(e.getText());
                break;
            case "CreationDate":
                // The text must split on dashes into exactly three integer parts (year, month,
                // day); any other shape is skipped. Non-numeric parts throw NumberFormatException,
                // and an impossible month or day throws DateTimeException. Neither is caught here.
                String[] creationParts = e.getText().split("-");
                if (creationParts.length == 3) {
                    docInfo.setCreationDate(
                            LocalDate.of(Integer.valueOf(creationParts[0]),
                                    Integer.valueOf(creationParts[1]), Integer.valueOf(creationParts[2])));
                }
                break;
            // Same three-part rule as CreationDate.
            case "ModDate":
                String[] modParts = e.getText().split("-");
                if (modParts.length == 3) {
                    docInfo.setModDate(
                            LocalDate.of(Integer.valueOf(modParts[0]),
                                    Integer.valueOf(modParts[1]), Integer.valueOf(modParts[2])));
                }
                break;
            case "DocUsage":
                docInfo.setDocUsage(DocUsage.getInstance(e.getText()));
                break;
            case "Cover":
                docInfo.setCover(new Loc(e.getText()));
                break;
            case "Keywords":
                Keywords keywords = new Keywords();
                // Each child element's text becomes one keyword. The whole collection replaces any
                // keywords set earlier.
                Iterator<Element> items = e.elementIterator();
                while (items.hasNext()) {
                    keywords.addKeyword(items.next().getText());
                }
                docInfo.setKeywords(keywords);
                break;
            case "Keyword":
                Keywords keywords0 = new Keywords();
                keywords0.addKeyword(e.getText());
                docInfo.setKeywords(keywords0);
                break;
            case "Creator":
                docInfo.setCreator(e.getText());
                break;
            case "CreatorVersion":
                docInfo.setCreatorVersion(e.getText());
                break;
            case "CustomDatas":
                CustomDatas customDatas = new CustomDatas();
                Iterator<Element> items1 = e.elementIterator();
                while (items1.hasNext()) {
                    // The child's Name attribute becomes the entry name, and its text becomes the
                    // value.
                    Element custom = items1.next();
                    customDatas.addCustomData(new CustomData(custom.attributeValue("Name"),
                            custom.getText()));
                }
                docInfo.setCustomDatas(customDatas);
                break;
            case "CustomData":
                CustomDatas customDatas0 = new CustomDatas();
                customDatas0.addCustomData(new CustomData(e.attributeValue("Name"),
                        e.getText()));
                docInfo.setCustomDatas(customDatas0);
                break;
            case "Name":
                docInfo.setName(e.getText());
                break;
            default: // 不识节点
                // Unrecognised elements are kept as generic elements with the same name and text,
                // so their content is still written out.
                OfdElement node = OfdElement.create(nodeName);
                node.setText(e.getText());
                docInfo.add(node);
        }
    }

    /**
     * Used outside complete mode. CustomDatas and Keywords become collection parts; every other
     * element, including DocID or Title, becomes a single main part with the same name and text.
     * The singular Keyword and CustomData names get no special handling here.
     */
    public void applyCustomElement(Element e) {
        String nodeName = e.getName();
        if ("CustomDatas".equals(nodeName)) {
            CustomDatas customDatas = new CustomDatas();
            Iterator<Element> items1 = e.elementIterator();
            while (items1.hasNext()) {
                Element custom = items1.next();
                customDatas.addCustomData(new CustomData(custom.attributeValue("Name"),
                        custom.getText()));
            }
            addPart(PartType.MAIN, customDatas);
        } else if ("Keywords".equals(nodeName)) {
            Keywords keywords = new Keywords();
            Iterator<Element> items = e.elementIterator();
            while (items.hasNext()) {
                keywords.addKeyword(items.next().getText());
            }
            addPart(PartType.MAIN, keywords);
        } else {
            OfdElement node = OfdElement.create(nodeName);
            node.setText(e.getText());
            addPart(PartType.MAIN, node);
        }
    }

    public void processPages() throws IOException {
        // Fallback size in millimetres (A4), used when no PDF is loaded.
        double PageWidth = 210, PageHeight = 297;

        if (pdDocument != null) {
            // Only the first page's media box sizes the document. Its width and height are in PDF
            // user units and are converted by toMillimeter, then rounded.
            PDRectangle box = PdfExtractor.firstPageMediaBox(pdDocument);
            PageWidth = DocumentUtil.round(PdfGeometry.toMillimeter(box.getWidth()));
            PageHeight = DocumentUtil.round(PdfGeometry.toMillimeter(box.getHeight()));
        }

        // Both page boxes and MaxUnitID are stored under the same common-data key. The order of
        // these calls therefore decides the order of those entries.
        writePageBoxes(PageWidth, PageHeight);
        writeMaxUnitId();
        writePrintSettings();
        writeOutline();
    }

    /**
     * Physical, application and content boxes are identical, each starting at origin 0,0.
     */
    public void writePageBoxes(double PageWidth, double PageHeight) {
        PageArea pageArea = new PageArea();
        pageArea.setPhysicalBox(new Rect(0, 0, PageWidth, PageHeight));
        pageArea.setApplicationBox(new Rect(0, 0,PageWidth, PageHeight));
        pageArea.setContentBox(new Rect(0, 0,PageWidth, PageHeight));

        // 装载 PageArea节点输出xml, 输入xml读取
        cache.setList(new CacheData(cacheKeys.commonDataKey(idProvider.getDocId()), toXmlBytes(pageArea)));
    }

    public void writeMaxUnitId() {
        OfdElement node = OfdElement.create("MaxUnitID");
        // Records whatever getID() returns at this point, which is after document info has been
        // written.
        node.setText(getID() + "");
        cache.setList(new CacheData(cacheKeys.commonDataKey(idProvider.getDocId()), toXmlBytes(node)));
    }

    public void writePrintSettings() {
        // Starts from the PDF's own permissions; preferences set below override them.
        Permission printSettings = new Permission();
        // 权限
        fillPermissions(printSettings);
        PrintPreferences pp = context.getPrintPreferences();
        if (pp != null) {
            // 权限项
            printSettings.setEdit(pp.getEdit());
            printSettings.setAnnot(pp.getAnnot());
            printSettings.setExport(pp.getExport());
            printSettings.setSignature(pp.getSignature());
            printSettings.setWatermark(pp.getWatermark());
            printSettings.setPrintScreen(pp.getPrintScreen());
            // 打印
            Print printCtrl = new Print().setPrintable(pp.isPrintable());
            if (pp.getCopies() != 0)
            printCtrl.setCopies(pp.getCopies());
            printSettings.setPrint(printCtrl);
            String start = pp.getStartDate();
            String end = pp.getEndDate();
            // A validity period is set only when both dates are present and each splits into three
            // dash-separated parts. Both times are set to midnight.
            if (start == null || start.isEmpty()
            || end == null || end.isEmpty()) {
                // pass
            } else {
                String[] startParts = start.split("-");
                String[] endParts = end.split("-");
                if (startParts.length == 3 && endParts.length == 3) {
                    java.time.LocalDateTime startFmt = LocalDateTime.of(
                            Integer.valueOf(startParts[0]),
                            Integer.valueOf(startParts[1]),
                            Integer.valueOf(startParts[2]), 0, 0
                    );
                    java.time.LocalDateTime endFmt = LocalDateTime.of(
                            Integer.valueOf(endParts[0]),
                            Integer.valueOf(endParts[1]),
                            Integer.valueOf(endParts[2]), 0, 0
                    );
                    ValidPeriod printPeriod = new ValidPeriod(startFmt, endFmt);
                    printSettings.setValidPeriod(printPeriod);
                }
            }
        }
        // 未设权限项时，加密PDF自带的权限同样输出
        if (pp != null || pdDocument != null && pdDocument.isEncrypted()) {
            addPart(PartType.DOC, printSettings);
        }
    }

    /**
     * With a non-null DocInfo, matching fields are overwritten; with null, each value becomes its
     * own main part. Empty strings and null dates are skipped. Any exception is printed, and the
     * remaining fields are then skipped.
     */
    public void fillFromPdfInfo(DocInfo docDict) {
        try {
        if (pdDocument == null)
            return;
        DocInfo pdfInfo
                = PdfModelConverter.toDocumentInfo(pdDocument.getDocumentInformation());
        if (pdfInfo.getTitle() != null && !pdfInfo.getTitle().isEmpty()) {
            if (docDict != null) {
                docDict.setTitle(pdfInfo.getTitle());
            } else {
                OfdElement title = OfdElement.create("Title");
                title.setText(pdfInfo.getTitle());
                addPart(PartType.MAIN, title);
            }
        }
        if (pdfInfo.getAuthor() != null && !pdfInfo.getAuthor().isEmpty()) {
            if (docDict != null) {
                docDict.setAuthor(pdfInfo.getAuthor());
            } else {
                OfdElement author= OfdElement.create("Author");
                author.setText(pdfInfo.getAuthor());
                addPart(PartType.MAIN, author);
            }
        }
        if (pdfInfo.getSubject() != null && !pdfInfo.getSubject().isEmpty()) {
            if (docDict != null) {
                docDict.setSubject(pdfInfo.getSubject());
            } else {
                OfdElement subject= OfdElement.create("Subject");
                subject.setText(pdfInfo.getSubject());
                addPart(PartType.MAIN, subject);
            }
        }
        if (pdfInfo.getCreationDate() != null) {
            if (docDict != null) {
                docDict.setCreationDate(pdfInfo.getCreationDate());
            } else {
                OfdElement creationDate = OfdElement.create("CreationDate");
                // The month and day are written without zero padding; a single-digit month appears
                // as one digit. Integer.valueOf in applyInfoElement still parses this form.
                creationDate.setText(pdfInfo.getCreationDate().getYear()
                        + "-" + pdfInfo.getCreationDate().getMonthValue()
                        + "-" + pdfInfo.getCreationDate().getDayOfMonth());
                addPart(PartType.MAIN, creationDate);
            }
        }
        if (pdfInfo.getModDate() != null) {
            if (docDict != null) {
                docDict.setModDate(pdfInfo.getModDate());
            } else {
                OfdElement ModDate = OfdElement.create("ModDate");
                ModDate.setText(pdfInfo.getModDate().getYear()
                        + "-" + pdfInfo.getModDate().getMonthValue()
                        + "-" + pdfInfo.getModDate().getDayOfMonth());
                addPart(PartType.MAIN, ModDate);
            }
        }
        if (pdfInfo.getCreator() != null && !pdfInfo.getCreator().isEmpty()) {
            if (docDict != null) {
                docDict.setCreator(pdfInfo.getCreator());
            } else {
                OfdElement Creator = OfdElement.create("Creator");
                Creator.setText(pdfInfo.getCreator());
                addPart(PartType.MAIN, Creator);
            }
        }
        // CustomDatas
        if (pdfInfo.getCustomDatas() != null) {
            if (docDict != null) {
                // 先断开原父节点，再挂到文档属性下
                if (pdfInfo.getCustomDatas().getParent() != null)
                    pdfInfo.getCustomDatas().setParent(null);
                docDict.setCustomDatas(pdfInfo.getCustomDatas());
            } else {
                addPart(PartType.MAIN, pdfInfo.getCustomDatas());
            }
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies only the non-null edit, annot, export and print values from the PDF's current access
     * permission; all other fields of perm are left as they are. Exceptions are printed and
     * swallowed.
     */
    public void fillPermissions(Permission perm) {
        if (pdDocument == null)
            return;
        if (perm == null) {
            perm = new Permission();
        }
        try {
            Permission permission =
                    PdfModelConverter.toPermissions(pdDocument.getCurrentAccessPermission());
            if (permission.getEdit() != null)
                perm.setEdit(permission.getEdit());
            if (permission.getAnnot() != null)
                perm.setAnnot(permission.getAnnot());
            if (permission.getExport() != null)
                perm.setExport(permission.getExport());
            if (permission.getPrint() != null) {
                Print printCtrl = permission.getPrint();
                // A new Print is built from the printable flag and copies instead of reusing the
                // converter's object.
                perm.setPrint(new Print(printCtrl.getPrintable(), printCtrl.getCopies()));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a map from 0-based page index to a long value, taken from the first attribute of each
     * cached page XML root. For example, the third cached page becomes key 2. The converter uses
     * this map to resolve outline targets.
     */
    public void writeOutline() {
        if (pdDocument == null)
            return;
        try {
        OutlineTree md = null;
        PDDocumentOutline outline = pdDocument.getDocumentCatalog().getDocumentOutline();
        // 加载页面做出的地址集合
        Map<Integer, Object> offsetMap = new ConcurrentHashMap<>();
        List<CacheData> xs = cache.getList(cacheKeys.pagesKey(idProvider.getDocId()));
        String xStr;
        int id = 0;
        for (CacheData x : xs) {
            xStr = parseXml(new ByteArrayInputStream((byte[])x.getObject()))
                .attribute(0).getValue();
            // Long.valueOf throws on a non-numeric attribute; the catch below prints the
            // exception, and no outline part is written.
            offsetMap.put(id ++, Long.valueOf(xStr));
        }
        // An outline part is produced only when the PDF has an outline and conversion returns a
        // non-null tree.
        if (outline != null)
            md = PdfModelConverter.toOutline(pdDocument, outline, offsetMap);
        if (md != null)
            addPart(PartType.DOC, md);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
