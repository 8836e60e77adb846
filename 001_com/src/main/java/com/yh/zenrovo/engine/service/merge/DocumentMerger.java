/*
 * Applies a set of edits to an OFD package held as a map from entry path to bytes. The edits are
 * page removal, moving page content into background templates, rotation, inserting pages from a
 * second package, rectangle masks, page swapping, whole-document merging and page extraction.
 * buildFiles runs them in a fixed order. Each step reads and writes the shared package through the
 * BaseDocHandler helpers, so it sees what earlier steps left. mergeInto reads the second package,
 * supplied through setFiles, with a MergeHelper, renumbers its resources and objects with getID,
 * and stores the renamed parts in this package.
 */
package com.yh.zenrovo.engine.service.merge;

import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Annotations;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTColor;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTPageArea;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.CTPageBlock;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Document;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.DocumentRes;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.OFD;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Page;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Pages;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.PublicRes;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Res;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.TemplatePage;
import com.yh.zenrovo.engine.model.ResourceRef;
import com.yh.zenrovo.common.RequestParams;
import com.yh.zenrovo.common.model.BuildOptions;
import com.yh.zenrovo.xml.FileInfo;
import com.yh.zenrovo.common.model.PageRange;
import com.yh.zenrovo.common.model.RectMaskRequest;
import com.yh.zenrovo.common.model.RemovePagesRequest;
import com.yh.zenrovo.common.model.RotateRequest;
import com.yh.zenrovo.common.model.ExtractRequest;
import com.yh.zenrovo.common.model.SwapRequest;
import com.yh.zenrovo.common.model.RectMask;
import com.yh.zenrovo.common.model.TemplateRequest;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ZipUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import lombok.SneakyThrows;
import org.dom4j.Attribute;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Merges and edits OFD documents
 */
public class DocumentMerger extends BaseDocHandler {
    /**
     * Entries of the second OFD package, keyed by path inside the zip, which buildFiles passes to
     * mergeInto when the options carry a page range; null until setFiles is called.
     */
    private Map<String, byte[]> files;
    /**
     * Name of the document root part, passed to readDocPart and writeDocPart, which resolve it
     * against a document's folder.
     */
    public static final String DOCUMENT_FILE = "Document.xml";
    /**
     * Location given to a document that had no annotations part when mergeInto has to add
     * annotation pages to it.
     */
    public static final String ANNOTATIONS_FILE = "Annotations.xml";

    /**
     * 生成文件
     */
    public Map<String, byte[]> buildFiles(BuildOptions options) {
        // Steps run in this fixed order and each changes the shared package, so page numbers in
        // later options refer to the document after earlier steps. With pages 1 to 4, removing
        // page 2 and then swapping pages 2 and 3 exchanges the pages that were originally 3 and 4.
        // Null options are skipped.
        if (options.getRemovePages() != null) {
            removePages(0, options.getRemovePages());
        }
        if (options.getTemplates() != null) {
            addTemplatePages(options.getTemplates());
        }
        if (options.getRotation() != null) {
            rotatePages(options.getRotation());
        }
        if (options.getPageRange() != null) {
            mergeInto(options.getPageRange(), files);
        }
        // An empty mask list skips the step just as a missing request does.
        if (options.getRectMasks() != null && options.getRectMasks().getMasks().size() > 0) {
            addRectMasks(options.getRectMasks());
        }
        if (options.getSwap() != null) {
            swapPages(options.getSwap());
        }
        if (options.getMerge() != null) {
            mergeDocuments(options.getMerge().getFile());
        }
        if (options.getExtract() != null) {
            extractPages(options.getExtract());
        }
        // Returns the package entries as they stand after every requested edit.
        return this.get();
    }

    /**
     * Turns each page of the first document into a background template. The page part is copied to
     * a Templates location and registered as a TemplatePage with a new ID. The page part is then
     * rewritten with its content removed and a Background reference to that ID. The request is
     * used only for the form entry written after the loop.
     */
    private void addTemplatePages(TemplateRequest request) {
        OFD ofd = this.getOfd();
        int docIndex = 0;
        String docRoot = ofd.getDocBody().get(docIndex).getDocRoot();
        Document document = this.loadDocument(docRoot);
        document.getPages().getPage().forEach(new Consumer<Pages.Page>() {
            @Override
            public void accept(Pages.Page page) {
                addTemplate(page);
            }

            public void addTemplate(Pages.Page page) {
                String baseLoc = page.getBaseLoc();
                Page basePage = readDocPart(baseLoc, Page.class, docIndex);
                // The template path comes from string replacement. For example,
                // "Pages/Page_0/Content.xml" becomes "Templates/Page_0/Content.xml" after the
                // first replace and "Templates/Template_0/Content.xml" after the second.
                String templateLoc = baseLoc.replace("Pages", "Templates").replace("Page", "Template");
                long id = getID();
                TemplatePage templatePage = new TemplatePage();
                templatePage.setID(id);
                templatePage.setBaseLoc(templateLoc);
                document.getCommonData().getTemplatePage().add(templatePage);
                // The template receives the page as read, content included, before the content is
                // cleared below, so the copy keeps everything the page drew.
                writeDocPart(templateLoc, basePage, docIndex);
                List<Page.Template> templates = new ArrayList<>();
                Page.Template template = new Page.Template();
                template.setTemplateID(id);
                template.setZOrder("Background");
                templates.add(template);
                // After this the page draws only through its template; addRectMasks gives such a
                // page a fresh layer when it needs to mask it.
                basePage.setContent(null);
                basePage.setTemplate(templates);
                writeDocPart(baseLoc, basePage, docIndex);
            }
        });
        // The form bytes are stored as form.xml in the first document's folder.
        putFile(getDocPath(docIndex) + "form.xml", readBytes(request.getForm()));
        // Document.xml is written once, after the loop, because every page added a TemplatePage to
        // its common data.
        writeXml(docRoot, document);
    }

    /**
     * Appends other OFD packages. In single-document mode each package's entries are copied in
     * with the last document folder renamed to "Doc_<index>/", and its first DocBody is appended
     * to OFD.xml, which is saved after each file. Otherwise all packages are collected first and
     * combined by ResourceMerger.
     */
    private void mergeDocuments(List<FileInfo> files) {
        // The last document's folder is computed once, before the loop, so every incoming package
        // is renamed from the same prefix even as docBody grows.
        String lastDocPath = getDocPath(getOfd().getDocBody().size() - 1);
        List<OFD.DocBody> docBody = getOfd().getDocBody();

        List<Map<String, byte[]>> allDocuments = new ArrayList<>();
        for (FileInfo fileInfo : files) {
            Map<String, byte[]> document = ZipUtils.readZip(readBytes(fileInfo.getFileLoc()));
            if (appContext.isSingleDocument()) {
                String docName = "Doc_" + fileInfo.getIndex() + "/";
                OFD mOfd = parseEntity(document.get("OFD.xml"), OFD.class);
                OFD.DocBody body = mOfd.getDocBody().get(0);
                document.forEach((file, data) -> {
                    // Paths that do not contain lastDocPath are copied under their own name.
                    String targetPath = file.replace(lastDocPath, docName);
                    putFile(targetPath, data);
                });
                // The appended DocBody's root is renamed the same way, so it points at the copied
                // folder.
                body.setDocRoot(body.getDocRoot().replace(lastDocPath, docName));
                docBody.add(body);
                saveOfd(getOfd());
            } else {
                // 文件合并
                allDocuments.add(document);
            }
        }
        if (!appContext.isSingleDocument()) {
            // ResourceMerger receives this handler and all collected packages together. loadFiles
            // then loads the merged map into this handler.
            ResourceMerger resourceMerger = new ResourceMerger();
            resourceMerger.setHandler(this);
            Map<String, byte[]> merged = resourceMerger.mergeAll(allDocuments);
            loadFiles(merged);
        }
    }

    /**
     * Builds one OFD per ";"-separated segment of the range, each zipped as "<segment>.ofd" inside
     * one outer zip that becomes the output. For example, "1-2;3" yields "1-2.ofd" with pages 1
     * and 2 and "3.ofd" with page 3.
     */
    private void extractPages(ExtractRequest request) {
        Document document = this.getDocument(0);
        // Segments are separated by ";". A segment is either a single page such as "12", a range
        // such as "2-5", or a list such as "1,4".
        String[] range = request.getRange().split(";");
        Map<String, byte[]> toSaveByName = new HashMap<>();
        List<Pages.Page> pageList = document.getPages().getPage();
        for (String s : range) {
            List<Integer> pages = new ArrayList<>();
            // Segment forms are tried in order: digits only, then "-", then ",". A segment
            // matching none, such as an empty one, leaves the list empty, so writeExtract drops
            // every page. A segment mixing "-" and "," fails in parseInt.
            if (s.matches("\\d+")) {
                pages.add(Integer.valueOf(s));
            } else if (s.contains("-")) {
                String[] startAndEnd = s.split("-");
                // Both bounds are inclusive: "2-5" gives 2, 3, 4 and 5, while a reversed range
                // such as "5-2" gives nothing.
                for (int start = Integer.parseInt(startAndEnd[0]); start <= Integer.parseInt(startAndEnd[1]); start++) {
                    pages.add(start);
                }
            } else if (s.contains(",")) {
                String[] startAndEnd = s.split(",");
                for (String f : startAndEnd) {
                    pages.add(Integer.valueOf(f));
                }
            }
            System.out.println(Arrays.toString(pages.toArray()));

            // Numbers in pages are 1-based positions in the first document's page list.
            writeExtract(pageList, pages, toSaveByName, s);
        }

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // All segment files are zipped in memory and handed to setOutput as one byte array.
        ZipUtils.writeZip(toSaveByName, byteArrayOutputStream);
        byte[] fileBytesArray = byteArrayOutputStream.toByteArray();

        setOutput(fileBytesArray);
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one extracted document. It copies the package entries, removes the entries of every
     * page not listed, writes the filtered Document.xml, and zips the result under the segment
     * text.
     */
    private void writeExtract(List<Pages.Page> pageList, List<Integer> pages, Map<String, byte[]> toSaveByName, String range) {
        // The ConcurrentHashMap constructor copies the mappings, so removals below do not touch
        // the handler's own map.
        Map<String, byte[]> newFiles = new ConcurrentHashMap<>(get());
        Document document = getDocument(0);
        for (int i = 0; i < pageList.size(); i++) {
            // i + 1 turns the list index into the 1-based page number used in pages.
            if (!pages.contains(i + 1)) {
                String suffix = pageList.get(i).getBaseLoc();
                // An entry is removed when its path contains the page's BaseLoc as a substring,
                // which covers the page's content part.
                newFiles.entrySet().removeIf(entry -> entry.getKey().contains(suffix));
                document.getPages().getPage().removeIf(page -> page.getBaseLoc().equals(suffix));
            }
        }
        // The path is the document root plus the class's simple name "Document" and ".xml".
        newFiles.put(this.getDocRoot() + document.getClass().getSimpleName() + ".xml", this.toXmlBytes(document));

        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ZipUtils.writeZip(newFiles, byteArrayOutputStream);
        // Output entries are keyed by segment text, so a repeated segment replaces the earlier
        // zip.
        toSaveByName.put(range + ".ofd", byteArrayOutputStream.toByteArray());
        try {
            byteArrayOutputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 给OFD指定页面添加矩形遮罩
     *
     * @param request The rects mask
     */
    public void addRectMasks(RectMaskRequest request) {
        // For each page in the range, appends one filled path per RectMask to the first layer of
        // the page content and writes the page part back. A mask has the colour from
        // DocumentUtil.parseColor, alpha 255, no stroke, and a rectangle outline in its own
        // coordinates.
        int docIndex = 0;
        Document document = getDocument(docIndex);
        String docRoot = getDocPath(docIndex);
        // Without a range every page of the document is masked.
        int numPages = document.getPages().getPage().size();
        List<Integer> pages = parsePageList(request.getRange(), numPages);
        // An empty page list means no page part is read or written.
        if (pages.isEmpty()) return;
        List<Pages.Page> pageList = document.getPages().getPage();

        for (int index = 0; index < pageList.size(); index++) {
            Pages.Page page = pageList.get(index);
            final String contentPath;
            final Page pageData;
            String baseLoc = page.getBaseLoc();
            // A BaseLoc starting with "/" is resolved from the package root by resolvePath; any
            // other is taken relative to the document folder.
            if (baseLoc.startsWith("/")) {
                contentPath = resolvePath(baseLoc);
            } else {
                contentPath = docRoot + baseLoc;
            }

            // Every page part is read, but only pages in the list are written back.
            pageData = readXml(contentPath, Page.class);
            // A page whose content moved into a template page gets a new layer for its masks.
            if (pageData.getContent() == null && pages.contains(index + 1)) {
                pageData.setContent(new Page.Content());
                pageData.getContent().getLayer().add(new Page.Content.Layer());
                pageData.getContent().getLayer().get(0).setID(getID());
            }
            if (pageData.getContent() == null) continue;
            List<Page.Content.Layer> layers = pageData.getContent().getLayer();
            // A page whose content has no layer is skipped even when it is in the list, and
            // nothing is written for it.
            if(layers.size()==0) continue;
            Page.Content.Layer layer = layers.get(0);
            // Masks are always added to the first layer, after its existing children, so they are
            // drawn over that layer's earlier objects.
            if (pages.contains(index + 1)) {
                for (RectMask rect : request.getMasks()) {
                    CTPageBlock.PathObject path = new CTPageBlock.PathObject();
                    path.setID(getID());
                    int[] rgb = DocumentUtil.parseColor(rect.getColor());
                    path.setFillColor(new CTColor(rgb));
                    path.setAlpha(255);
                    // The boundary holds x, y, width and height joined by single spaces.
                    path.setBoundary(rect.getX() + " " + rect.getY() + " " + rect.getWidth() + " " + rect.getHeight());
                    path.setFill(true);
                    path.setStroke(false);
                    path.setType("Path");
                    path.setSubtype("RectMask");
                    // The outline starts at the boundary origin. For width 50 and height 30 it
                    // visits (0,0), (50,0), (50,30) and (0,30) before closing.
                    org.norrilia.core.graph.path.PathBuilder builder = new org.norrilia.core.graph.path.PathBuilder();
                    builder.moveTo(0.0, 0.0);
                    builder.lineTo(rect.getWidth(), 0.0);
                    builder.lineTo(rect.getWidth(), rect.getHeight());
                    builder.lineTo(0.0, rect.getHeight());
                    builder.close();
                    path.setAbbreviatedData(builder.toString());
                    layer.getChildren().add(path);
                }
                // The page part is written once, after all of its masks are added.
                writeXml(contentPath, pageData);
            }
        }
    }

    /**
     * 合并所有另一个合并到现有的OFD
     *
     * @param otherFiles The files of the other document
     * @param range The pages to take and where to insert them
     */
    @SneakyThrows
    private void mergeInto(PageRange range, Map<String, byte[]> otherFiles) {
        // Inserts pages of the second package into the first document. Its resource parts are
        // renumbered through mergeResources, which records old to new IDs in idMap. Media and font
        // files are copied under new names. The selected page, annotation and template parts are
        // then rewritten by remapIds and stored under paths marked "yh_<newObjectID>".
        // Document.xml and the annotations part are written before the copied parts.
        String originalDocRoot = this.getDocRoot();
        int docIndex = 0;
        Document originalDocument = this.getDocument(docIndex);

        // The helper takes this handler's state through copyFrom, then init loads otherFiles and
        // applies docIdProvider as its params. Its getDocPath and readDocPart then refer to the
        // second package.
        MergeHelper mergeHelper = new MergeHelper();
        mergeHelper.copyFrom(this);
        mergeHelper.init(docIdProvider, otherFiles);
        // Folder of the second package's first document. It prefixes lookups in otherFiles and is
        // swapped for originalDocRoot when parts are stored.
        String docRoot = mergeHelper.getDocPath(docIndex);

        Document otherDocument = mergeHelper.readDocPart(DOCUMENT_FILE, Document.class, docIndex);
        Annotations annotations = otherDocument.getAnnotations() == null ? null : mergeHelper.readDocPart(otherDocument.getAnnotations(), Annotations.class, docIndex);
        List<PublicRes> publicRes = new ArrayList<>();
        List<DocumentRes> documentRes = new ArrayList<>();
        otherDocument.getCommonData().getPublicRes().forEach(r -> publicRes.add(mergeHelper.readDocPart(r, PublicRes.class, docIndex)));
        otherDocument.getCommonData().getDocumentRes().forEach(r -> documentRes.add(mergeHelper.readDocPart(r, DocumentRes.class, docIndex)));

        // Sorted by key, so annotation entries with negated IDs come first, then pages and
        // templates by ascending ID. Pages are inserted in this order, which follows page ID
        // rather than their order in the second document.
        Map<Long, String> pages = new TreeMap<>();
        List<Pages.Page> otherPages = otherDocument.getPages().getPage();
        List<TemplatePage> otherTemplatePage = otherDocument.getCommonData().getTemplatePage();
        // Maps IDs from the second package to a ResourceRef holding the new ID and, for media and
        // embedded fonts, the old and new file names and base location.
        Map<Long, ResourceRef> idMap = new HashMap<>();

        for (Res publicR : publicRes) {
            // The part path is "Public" plus BaseLoc plus ".xml", for example "PublicRes.xml" for
            // BaseLoc "Res". It is read from this package, so a part of the same name is combined
            // with the incoming one.
            String resFileLoc = "Public" + publicR.getBaseLoc() + ".xml";
            Res publicRe = readDocPart(resFileLoc, PublicRes.class, docIndex);
            mergeResources(publicR, idMap, resFileLoc, publicRe, docIndex);
            // Removing before adding keeps a single entry per location in this document's list.
            originalDocument.getCommonData().getPublicRes().removeIf(fileLoc -> fileLoc.equals(resFileLoc));
            originalDocument.getCommonData().getPublicRes().add(resFileLoc);
        }
        for (Res r : documentRes) {
            String resFileLoc = "Document" + r.getBaseLoc() + ".xml";
            Res res = readDocPart(resFileLoc, DocumentRes.class, docIndex);
            mergeResources(r, idMap, resFileLoc, res, docIndex);

            originalDocument.getCommonData().getDocumentRes().removeIf(fileLoc -> fileLoc.equals(resFileLoc));
            originalDocument.getCommonData().getDocumentRes().add(resFileLoc);
        }

        // Each ResourceRef recorded so far is written from otherFiles at docRoot + baseLoc + "/" +
        // fileName under its target name. Template IDs are added to idMap only after this loop, so
        // they never reach writeResource.
        idMap.forEach((id, resourceRef) -> {
            if (resourceRef != null) {
                byte[] mediaFile = otherFiles.get(docRoot + resourceRef.getBaseLoc() + "/" + resourceRef.getFileName());
                writeResource(resourceRef.getTargetName(), resourceRef.getBaseLoc(), mediaFile, docIndex);
            }
        });

        // If the document has no annotations part, an empty one is used and the document points at
        // ANNOTATIONS_FILE, so the write at the end always has a location.
        Annotations originalAnnotations = originalDocument.getAnnotations() == null ? null : this.readDocPart(originalDocument.getAnnotations(), Annotations.class, docIndex);
        if (originalAnnotations == null) {
            originalAnnotations = new Annotations();
            originalDocument.setAnnotations(ANNOTATIONS_FILE);
        }

        // Defaults insert after the last page and take every page of the second document. With a
        // range, insertAt is used directly as a list index. startPage (1-based, inclusive) becomes
        // a 0-based start, and endPage serves as the exclusive bound. For example, start 2 and end
        // 4 take indices 1 to 3, which are pages 2 to 4.
        float nextIndex = originalDocument.getPages().getPage().size();
        float sp = 0F;
        float ep = otherPages.size();
        if (range != null) {
            nextIndex = range.getInsertAt();
            sp = range.getStartPage() - 1;
            // StartPage below 1 fails the task. At this point resources have already been
            // remapped and written, but Document.xml and Annotations.xml have not been saved.
            if (sp < 0) throw new IllegalArgumentException("StartPage below 1");
            ep = range.getEndPage();
        }
        // An end beyond the second document's page count is clamped to that count.
        if (otherPages.size() < ep) ep = otherPages.size();

        for (int pageIndex = (int) sp; pageIndex < ep; pageIndex++) {
            if (otherPages.size() > pageIndex) {
                Pages.Page page = otherPages.get(pageIndex);
                // Key is the page ID; value is the full path of its part in otherFiles.
                pages.put(page.getID(), docRoot + page.getBaseLoc());
                if (annotations != null) {
                    Annotations.Page annPage = annotations.getPageByPageID(page.getID());
                    if (annPage != null) {
                        // The annotation file is stored under the negated page ID, beside the page
                        // content entry.
                        pages.put(-annPage.getPageID(), docRoot + annPage.getFileLoc());
                    }
                }
            }
        }

        // Every template page of the second document is renumbered and added here, not only those
        // the chosen pages use. idMap records the change so TemplateID attributes are rewritten by
        // remapIds. The map entry is keyed by the new ID.
        for (TemplatePage pageTemplate : otherTemplatePage) {
            long newId = getID();
            idMap.put(pageTemplate.getID(), new ResourceRef(pageTemplate.getID(), newId));
            pageTemplate.setID(newId);
            originalDocument.getCommonData().getTemplatePage().add(pageTemplate);
            pages.put(pageTemplate.getID(), docRoot + pageTemplate.getBaseLoc());
        }

        Map<String, byte[]> resourceChange = new HashMap<>();
        // A single fresh ID, taken once and cut to int. It is added to every copied page ID and
        // used as the path marker: page ID 5 with newObjectID 100 becomes page 105.
        int newObjectID = getID().intValue();
        for (Map.Entry<Long, String> entry : pages.entrySet()) {
            String fileLoc = entry.getValue();
            Long pageID = entry.getKey();
            byte[] bytes = otherFiles.get(fileLoc);
            // IDs whose part is not in otherFiles are skipped.
            if (bytes == null) continue;
            String contentAsString = new String(bytes, "utf-8");
            org.dom4j.Document document = DocumentHelper.parseText(contentAsString);
            Element documentRootElement = document.getRootElement();
            // 资源替换
            remapIds(documentRootElement, idMap);

            StringBuilder strbuilder = new StringBuilder(fileLoc);
            // Puts "yh_<newObjectID>" at character offset 17 of the full path to name the copy.
            // The path must be at least 17 characters long, or insert throws.
            strbuilder.insert(17, "yh_" + newObjectID);
            // Only parts named Content.xml become pages or templates; those whose path contains
            // "Pages" become new pages.
            if (fileLoc.contains("Content.xml")) {
                if (fileLoc.contains("Pages")) {
                    Pages.Page newPage = new Pages.Page();
                    newPage.setID(pageID + newObjectID);
                    newPage.setBaseLoc(strbuilder.toString().replace(docRoot, ""));
                    // nextIndex must not exceed the current page count. It is incremented after
                    // each insert, so copied pages stay consecutive.
                    originalDocument.getPages().getPage().add((int) nextIndex, newPage);
                    resourceChange.put(strbuilder.toString(), document.asXML().getBytes("utf-8"));
                    nextIndex++;
                } else {
                    // The third path segment is renamed: for "Doc_0/Tpls/Tpl_3/Content.xml",
                    // "Tpl_3" splits to "3", which becomes "yh_100", giving
                    // "Doc_0/Tpls/Tpl_yh_100/Content.xml". The segment must contain "_", and every
                    // occurrence of its suffix is replaced.
                    String splitLeft = fileLoc.split("/")[2];
                    String splitRight = splitLeft.split("_")[1];
                    fileLoc = fileLoc.replace(splitLeft, splitLeft.replace(splitRight, "yh_" + newObjectID));
                    // pageID here is the template's new ID from the loop above, so this finds the
                    // TemplatePage just added and points it at the renamed part.
                    for (TemplatePage templatePage : originalDocument.getCommonData().getTemplatePage()) {
                        if (templatePage.getID() == pageID.longValue()) {
                            templatePage.setBaseLoc(fileLoc.replace(originalDocRoot, ""));
                        }
                    }
                    resourceChange.put(fileLoc, document.asXML().getBytes("utf-8"));
                }
            }
            // Negative keys are annotation parts. The new annotation page ID is the original page
            // ID plus newObjectID, which matches the copied page: page 5 becomes 105, and key -5
            // gives 5 + 100 = 105.
            if (pageID < 0) {
                Annotations.Page newAnnotPage = new Annotations.Page();
                newAnnotPage.setPageID(-pageID + newObjectID);
                newAnnotPage.setFileLoc(strbuilder.toString().replace(originalDocRoot, ""));
                originalAnnotations.getPage().add(newAnnotPage);
                resourceChange.put(strbuilder.toString(), document.asXML().getBytes("utf-8"));
            }
        }
        writeDocPart(DOCUMENT_FILE, originalDocument, docIndex);
        writeDocPart(originalDocument.getAnnotations(), originalAnnotations, docIndex);
        // Copied parts are stored with the second package's folder prefix replaced by this
        // document's root.
        resourceChange.forEach((file, content) -> putFile(file.replace(docRoot, originalDocRoot), content));
    }

    /**
     * Renumbers every resource of the incoming part publicR with getID and records old to new IDs
     * in idMap. Media and fonts with a file also get a new file name, the new ID followed by the
     * old name, so media 7 with "img.png" and new ID 120 gets "120img.png". Entries of this
     * package's part are then appended, and the combined part is written to resFileLoc.
     */
    private void mergeResources(Res publicR, Map<Long, ResourceRef> idMap, String resFileLoc, Res publicRe, int docIndex) {
        // Without an existing part, a placeholder with BaseLoc "Res" stands in, so the combine
        // step runs only if the incoming part also uses "Res".
        if (publicRe == null) {
            publicRe = new Res();
            publicRe.setBaseLoc("Res");
        }

        Res.MultiMedias multiMedias = null;
        Res.DrawParams drawParams = null;
        Res.ColorSpaces colorSpaces = null;
        Res.Fonts fonts = null;
        Res.CompositeGraphicUnits units = null;

        // If a group kind appears more than once, the local keeps the last one, and existing
        // entries are appended to that one.
        for (Object childRes : publicR.getChildren()) {
            if (childRes instanceof Res.MultiMedias) {
                multiMedias = (Res.MultiMedias) childRes;
                for (Res.MultiMedias.MultiMedia media : multiMedias.getMultiMedia()) {
                    long newID0 = getID();
                    idMap.put(media.getID(), new ResourceRef(media.getID(), newID0, media.getMediaFile(), newID0 + media.getMediaFile(), publicR.getBaseLoc()));
                    media.setID(newID0);
                    media.setMediaFile(newID0 + media.getMediaFile());
                }
            }
            if (childRes instanceof Res.DrawParams) {
                drawParams = (Res.DrawParams) childRes;
                for (Res.DrawParams.DrawParam drawParam : drawParams.getDrawParam()) {
                    long newID0 = getID();
                    idMap.put(drawParam.getID(), new ResourceRef(drawParam.getID(), newID0));
                    drawParam.setID(newID0);
                }
            }
            if (childRes instanceof Res.ColorSpaces) {
                colorSpaces = (Res.ColorSpaces) childRes;
                for (Res.ColorSpaces.ColorSpace colorSpace : colorSpaces.getColorSpace()) {
                    long newID0 = getID();
                    idMap.put(colorSpace.getID(), new ResourceRef(colorSpace.getID(), newID0));
                    colorSpace.setID(newID0);
                }
            }
            if (childRes instanceof Res.CompositeGraphicUnits) {
                units = (Res.CompositeGraphicUnits) childRes;
                for (Res.CompositeGraphicUnits.CompositeGraphicUnit unit : units.getCompositeGraphicUnit()) {
                    long newID0 = getID();
                    idMap.put(unit.getID(), new ResourceRef(unit.getID(), newID0));
                    unit.setID(newID0);
                }
            }
            if (childRes instanceof Res.Fonts) {
                fonts = (Res.Fonts) childRes;
                for (Res.Fonts.Font font : fonts.getFont()) {
                    long newID0 = getID();
                    if (font.getFontFile() != null) {
                        idMap.put(font.getID(), new ResourceRef(font.getID(), newID0, font.getFontFile(), newID0 + font.getFontFile(), publicR.getBaseLoc()));
                        font.setFontFile(newID0 + font.getFontFile());
                    } else {
                        idMap.put(font.getID(), new ResourceRef(font.getID(), newID0));
                    }
                    font.setID(newID0);
                }
            }
        }
        // Existing entries keep their IDs; only incoming ones were renumbered above.
        if (publicRe != null && publicR.getBaseLoc().equals(publicRe.getBaseLoc())) {
            for (Object childRe : publicRe.getChildren()) {
                if (childRe instanceof Res.MultiMedias) {
                    if (multiMedias != null) {
                        multiMedias.getMultiMedia().addAll(((Res.MultiMedias) childRe).getMultiMedia());
                    } else {
                        // When the incoming part lacks a group of this kind, the existing group
                        // object is added whole.
                        publicR.getChildren().add(multiMedias = (Res.MultiMedias) childRe);
                    }
                }
                if (childRe instanceof Res.DrawParams) {
                    if (drawParams != null) {
                        drawParams.getDrawParam().addAll(((Res.DrawParams) childRe).getDrawParam());
                    } else {
                        publicR.getChildren().add(drawParams = (Res.DrawParams) childRe);
                    }
                }
                if (childRe instanceof Res.ColorSpaces) {
                    if (colorSpaces != null) {
                        colorSpaces.getColorSpace().addAll(((Res.ColorSpaces) childRe).getColorSpace());
                    } else {
                        publicR.getChildren().add(colorSpaces = (Res.ColorSpaces) childRe);
                    }
                }
                if (childRe instanceof Res.Fonts) {
                    if (fonts != null) {
                        fonts.getFont().addAll(((Res.Fonts) childRe).getFont());
                    } else {
                        publicR.getChildren().add(fonts = (Res.Fonts) childRe);
                    }
                }
                if (childRe instanceof Res.CompositeGraphicUnits) {
                    if (units != null) {
                        units.getCompositeGraphicUnit().addAll(((Res.CompositeGraphicUnits) childRe).getCompositeGraphicUnit());
                    } else {
                        publicR.getChildren().add(units = (Res.CompositeGraphicUnits) childRe);
                    }
                }
            }
        }
        // The combined part replaces this package's part at resFileLoc.
        writeDocPart(resFileLoc, publicR, docIndex);
    }

    /**
     * 旋转指定页面
     *
     * @param request The rotation request
     */
    private void rotatePages(RotateRequest request) {
        // Sets the Rotate value of each listed page's Area to the request angle, replacing any
        // earlier value rather than adding to it. Page numbers above the page count are skipped.
        int docIndex = 0;
        Document document = getDocument(docIndex);
        String docRoot = getDocPath(docIndex);
        List<Integer> pages = DocumentUtil.parsePages(request.getRange());
        float rotation = request.getAngle();
        List<Pages.Page> pageList = document.getPages().getPage();

        for (Integer pageNumber : pages) {
            int index = pageNumber - 1;
            // Only the upper bound is checked, so page numbers must start at 1; page 0 gives index
            // -1 and get throws.
            if (pageList.size() > index) {
                Pages.Page page = pageList.get(index);
                String baseLoc = page.getBaseLoc();
                final String contentPath;
                if (baseLoc.startsWith("/")) {
                    contentPath = resolvePath(baseLoc);
                } else {
                    contentPath = docRoot + baseLoc;
                }
                Page pageData = readXml(contentPath, Page.class);
                // a page without its own Area gets one with the document's common PhysicalBox
                if (pageData.getArea() == null) {
                    pageData.setArea(new CTPageArea());
                    pageData.getArea().setPhysicalBox(document.getCommonData().getPageArea().getPhysicalBox());
                }
                // String.valueOf on the float angle gives text such as "90.0" for 90.
                pageData.getArea().setRotate(String.valueOf(rotation));
                writeXml(contentPath, pageData);
            }
        }
    }

    /**
     * 交换两页
     *
     * @param request The swap
     */
    private void swapPages(SwapRequest request) {
        // Exchanges two 1-based entries in the first document's page list and rewrites
        // Document.xml. Page parts are untouched; only their order changes. If either number
        // exceeds the page count nothing is swapped, but Document.xml is still written.
        int docIndex = 0;
        Document document = this.getDocument(docIndex);
        int p1 = request.getFirstPage();
        p1--;
        int p2 = request.getSecondPage();
        p2--;
        List<Pages.Page> pageList = document.getPages().getPage();
        // Only the upper bound is checked, so page 0 gives index -1 and get throws.
        if (pageList.size() > p1 && pageList.size() > p2) {
            Pages.Page tp1 = pageList.get(p1);
            pageList.set(p1, pageList.get(p2));
            pageList.set(p2, tp1);
        }
        this.writeDocPart(DOCUMENT_FILE, document, docIndex);
    }

    /**
     * 从OFD中删除页面
     *
     * @param request The pages to remove
     */
    private void removePages(int docIndex, RemovePagesRequest request) {
        // Out-of-range document indexes fall back to 0. Pages are collected first and removed
        // afterwards, so every number refers to a position before removal: "1,2" deletes the first
        // two pages, not pages 1 and 3. Each page's part, annotation file and annotation record
        // are removed too.
        if (docIndex < 0 || docIndex > this.getOfd().getDocBody().size() - 1) docIndex = 0;
        Document document = this.getDocument(docIndex);
        String docRoot = getDocPath(docIndex);
        Annotations annotations = document.getAnnotations() == null ? null : readDocPart(document.getAnnotations(), Annotations.class, docIndex);
        List<Pages.Page> pageList = document.getPages().getPage();
        List<Integer> pages = DocumentUtil.parsePages(request.getRange());
        List<Pages.Page> tmpList = new ArrayList<>();
        List<Annotations.Page> annotationsTmpList = new ArrayList<>();
        List<String> filesToRemove = new ArrayList<>();

        for (Integer pageNumber : pages) {
            // Numbers above the page count are skipped; numbering starts at 1.
            if (pageNumber > pageList.size()) continue;
            Pages.Page page = pageList.get(pageNumber - 1);
            final String contentPath;
            String baseLoc = page.getBaseLoc();
            if (baseLoc.startsWith("/")) {
                contentPath = resolvePath(baseLoc);
            } else {
                contentPath = docRoot + baseLoc;
            }
            filesToRemove.add(contentPath);
            tmpList.add(page);

            if (null != annotations) {
                Annotations.Page annotationPage = annotations.getPageByPageID(page.getID());
                if (null != annotationPage) {
                    final String annotPath;
                    String annotationLoc = annotationPage.getFileLoc();
                    if (annotationLoc.startsWith("/")) {
                        annotPath = resolvePath(annotationLoc);
                    } else {
                        annotPath = docRoot + annotationLoc;
                    }
                    filesToRemove.add(annotPath);
                    annotationsTmpList.add(annotationPage);
                }
            }
        }
        // List.remove(Object) works by equality, so removal after the loop does not depend on
        // shifting indexes.
        tmpList.forEach(pageList::remove);
        filesToRemove.forEach(this::removeFile);

        if (null != annotations && annotationsTmpList.size() > 0) {
            annotationsTmpList.forEach(annotations.getPage()::remove);
            // The annotations part is rewritten only when at least one annotation record was
            // removed.
            writeDocPart(document.getAnnotations(), annotations, docIndex);
        }
        this.writeDocPart(DOCUMENT_FILE, document, docIndex);
    }

    /**
     * Walks the element tree depth-first. Every element with an ID attribute gets a fresh ID, and
     * ResourceID, Font, TemplateID, DrawParam and ColorSpace values are replaced with the new IDs
     * recorded in remappings.
     * Returns at once for an element with no children.
     */
    private void remapIds(Element document, Map<Long, ResourceRef> remappings) {
        if (document.elements().size() == 0) return;
        Iterator elementIterator = document.elementIterator();
        while (elementIterator.hasNext()) {
            Element o = (Element) elementIterator.next();
            Attribute id = o.attribute("ID");
            Attribute resourceID = o.attribute("ResourceID");
            Attribute fontID = o.attribute("Font");
            Attribute tmpID = o.attribute("TemplateID");
            if (id != null) {
                // Each ID attribute gets the next getID value whether or not idMap knows the old
                // value.
                id.setValue(getID().toString());
            }
            if (resourceID != null) {
                Long index = Long.parseLong(resourceID.getValue());
                // get returns null for an unknown key and getNewId then throws, so every
                // referenced resource must have been remapped first.
                resourceID.setValue(remappings.get(index).getNewId() + "");
            }
            if (fontID != null) {
                Long index = Long.parseLong(fontID.getValue());
                fontID.setValue(remappings.get(index).getNewId() + "");
            }
            if (tmpID != null) {
                long tid = Long.parseLong(tmpID.getValue());
                tmpID.setValue(remappings.get(tid).getNewId() + "");
            }
            // DrawParam and ColorSpace attributes are remapped in the same way.
            for (String ref : new String[] { "DrawParam", "ColorSpace" }) {
                Attribute refID = o.attribute(ref);
                if (refID != null) refID.setValue(remappings.get(Long.parseLong(refID.getValue())).getNewId() + "");
            }
            // Recursion happens after the element's own attributes, so the whole subtree is
            // rewritten.
            remapIds(o, remappings);
        }
    }

    /**
     * For a non-null range the numbers come from DocumentUtil.parsePages and are not bounded by
     * numPages; addRectMasks matches them against page positions, so extra numbers match nothing.
     */
    private List<Integer> parsePageList(String range, int numPages) {
        List<Integer> pages = new ArrayList<>();
        if (range == null) {
            // A null range lists every page from 1 up to numPages, inclusive.
            for (int index = 1; index <= numPages; index++) {
                pages.add(index);
            }
        } else pages = DocumentUtil.parsePages(range);
        return pages;
    }

    /**
     * @param files The files of the document merged in by the page range option
     */
    public void setFiles(Map<String, byte[]> files) {
        // mergeInto reads the second package from this field, so it must be set before buildFiles
        // when the options carry a page range.
        this.files = files;
    }

    /**
     * A BaseDocHandler with a public init that loads another package and applies request params,
     * so mergeInto can use the handler's part readers on the second package apart from this one.
     */
    public static class MergeHelper extends BaseDocHandler {
        public void init(RequestParams params, Map<String, byte[]> files) {
            // Files are loaded before the params are applied.
            loadFiles(files);
            super.applyParams(params);
        }
    }
}
