/*
 * Adds a centred image or text annotation to each selected page of a document, writing into the
 * page-annotation map held by the AnnotationWriter. Call bind first, then prepare before any
 * render call so a ResourceContext exists. The first render call after prepare writes the font and
 * image resources of every PageItem at once and queues the issued IDs. Each new PageItem then pops
 * its IDs from that queue, so render calls must visit PageItems in the same order that
 * writeResources assigns them.
 */
package com.yh.zenrovo.engine.service.pdf2;

import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.engine.service.merge.AnnotationWriter;
import com.yh.zenrovo.engine.service.merge.BaseDocHandler;
import com.yh.zenrovo.xml.PageItem;
import com.yh.zenrovo.xml.PageText;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;

import org.dom4j.Element;
import org.dom4j.QName;
import org.norrilia.common.OfdNamespaces;
import org.norrilia.common.annotation.model.AnnotationDoc;
import org.norrilia.common.render.ResourceContext;
import org.norrilia.core.OfdElement;

/**
 * 页面批注绘制：PageItem 的图片或文字在其页码范围内的每一页加一个注释（Annot），居中放在页面上。
 * 字体与图片资源由 AnnotationWriter 写出，注释按 ResourceContext 分配的资源ID引用它们。
 */
public class PageRenderer {
    /** 未给字号时的字号（毫米） */
    private static final double DEFAULT_FONT_SIZE = 5;
    /** 图片按 96 DPI 换算为毫米 */
    private static final double MM_PER_PIXEL = 25.4 / 96;

    private AnnotationWriter writer;
    private ResourceContext context;
    /** writeResources 分配的资源ID，按 PageItem 的顺序：有文字的先是字体ID，有图片的再是多媒体ID */
    private Deque<Long> resourceIds;
    /**
     * Item whose IDs are held in fontId and imageId, compared by identity rather than equals.
     */
    private PageItem currentItem;
    /**
     * Null when the current item has no text; imageId is likewise null when it has no image.
     */
    private Long fontId;
    private Long imageId;

    public void bind(AnnotationWriter writer) {
        this.writer = writer;
    }

    /**
     * 准备绘制：新ID取自文档的ID来源（MaxUnitID 之后），写出时 MaxUnitID 随之更新
     */
    public void prepare() {
        // bind must run first: a null writer makes this bound method reference throw
        // NullPointerException. The writer must also be a BaseDocHandler, or the cast throws
        // ClassCastException.
        context = new ResourceContext(((BaseDocHandler) writer)::getID);
        // Clearing the queue and the current item makes the next render call write all resources
        // again for a fresh run.
        resourceIds = null;
        currentItem = null;
    }

    /**
     * 图片批注：按图片大小（大于页面时等比缩小）居中
     */
    public void renderImage(PageItem pageItem, AnnotationWriter writer) {
        // IDs are taken before drawing. The resources are written through the writer argument, not
        // the bound field.
        takeResourceIds(pageItem, writer);
        String path = pageItem.getImage().getImagePath();
        BufferedImage image;
        try {
            image = ImageIO.read(new File(path));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        // ImageIO.read returns null rather than throwing when no reader supports the format, hence
        // this separate check.
        if (image == null) {
            throw new IllegalArgumentException("unsupported image: " + path);
        }
        Map<Long, AnnotationDoc> annots = writer.getPageAnnotMap();
        for (int index : selectPages(pageItem, pageItem.getImage().getPageRange())) {
            double[] pageSize = pageItem.getPageSizes().get(index);
            // Pixels become millimetres at 96 DPI, so 96 px is 25.4 mm.
            double w = image.getWidth() * MM_PER_PIXEL;
            double h = image.getHeight() * MM_PER_PIXEL;
            // Shrinks but never enlarges. A 1000×500 px image is about 264.6×132.3 mm; on a
            // 210×297 mm page, scale = min(1, 0.794, 2.245) ≈ 0.794, which gives about 210×105 mm.
            double scale = Math.min(1, Math.min(pageSize[0] / w, pageSize[1] / h));
            w *= scale;
            h *= scale;
            Element appearance = addAnnot(annots, index, "Stamp", pageSize, w, h);
            Element imageObject = appearance.addElement(ofd("ImageObject"));
            imageObject.addAttribute("ID", String.valueOf(context.nextId()));
            imageObject.addAttribute("ResourceID", String.valueOf(imageId));
            imageObject.addAttribute("Boundary", box(0, 0, w, h));
            // The CTM stretches the image's unit square to the w by h box in millimetres.
            imageObject.addAttribute("CTM", OfdElement.fmt(w) + " 0 0 " + OfdElement.fmt(h) + " 0 0");
        }
        // Hands the updated map back to the writer; the raw cast bridges the generic types.
        writer.setPageAnnotMap((Map) annots);
    }

    /**
     * 文字批注：一行文字居中，框宽按每字一个字号估计
     */
    public void renderText(PageItem pageItem, AnnotationWriter writer) {
        takeResourceIds(pageItem, writer);
        PageText text = pageItem.getText();
        // Null content becomes an empty string, which gives a zero-width box. A size of zero or
        // less falls back to 5 mm.
        String content = text.getContent() == null ? "" : text.getContent();
        double size = text.getFontSize() > 0 ? text.getFontSize() : DEFAULT_FONT_SIZE;
        // Counting code points treats a surrogate pair as one character. Four characters at size 5
        // give a 20 mm wide box.
        double w = content.codePointCount(0, content.length()) * size;
        // Line height is taken as 1.2 times the font size: 6 mm at size 5.
        double h = size * 1.2;
        Map<Long, AnnotationDoc> annots = writer.getPageAnnotMap();
        for (int index : selectPages(pageItem, text.getPageSet())) {
            Element appearance = addAnnot(annots, index, "Watermark", pageItem.getPageSizes().get(index), w, h);
            Element textObject = appearance.addElement(ofd("TextObject"));
            textObject.addAttribute("ID", String.valueOf(context.nextId()));
            textObject.addAttribute("Boundary", box(0, 0, w, h));
            textObject.addAttribute("Font", String.valueOf(fontId));
            textObject.addAttribute("Size", OfdElement.fmt(size));
            Element textCode = textObject.addElement(ofd("TextCode"));
            textCode.addAttribute("X", "0");
            // The baseline sits one font size below the top of the box, so the glyphs fall inside
            // it.
            textCode.addAttribute("Y", OfdElement.fmt(size));
            textCode.setText(content);
        }
        writer.setPageAnnotMap((Map) annots);
    }

    /**
     * 取本 PageItem 的资源ID。首次调用时一次写出全部 PageItem 的资源（writeResources 每次都遍历全部 PageItem），
     * 其分配ID的顺序与 DocumentGenerator 逐项调用 renderImage/renderText 的顺序一致。
     */
    private void takeResourceIds(PageItem pageItem, AnnotationWriter writer) {
        // Runs once per prepare. The IDs that writeResources issued are the entries appended to
        // the context's issued list after its earlier size, and they are captured as a queue.
        if (resourceIds == null) {
            List<Long> issued = context.getIssuedIds();
            int before = issued.size();
            writer.writeResources(context);
            resourceIds = new ArrayDeque<>(issued.subList(before, issued.size()));
        }
        // A repeated call for the same PageItem keeps its IDs. A new item pops a font ID if it has
        // text, then an image ID if it has an image, in the order writeResources assigned them.
        if (pageItem != currentItem) {
            currentItem = pageItem;
            fontId = pageItem.getText() != null ? resourceIds.poll() : null;
            imageId = pageItem.getImage() != null ? resourceIds.poll() : null;
        }
    }

    /**
     * 页码范围内、文档中有的页（页索引从0开始）；无范围时为全部页。超出文档的页码略过。
     */
    private Set<Integer> selectPages(PageItem pageItem, String pageSet) {
        Map<Integer, double[]> pageSizes = pageItem.getPageSizes();
        if (pageSet == null) {
            // With no range, every page in pageSizes is selected, in ascending index order because
            // of the TreeSet.
            return new TreeSet<>(pageSizes.keySet());
        }
        Set<Integer> pages = new TreeSet<>();
        for (int page : DocumentUtil.parsePageRange(pageSet)) {
            // Range page numbers start at 1 and indices at 0, so page 3 is index 2. A page listed
            // twice still gets one annotation, because the set drops the duplicate.
            if (pageSizes.containsKey(page - 1)) {
                pages.add(page - 1);
            }
        }
        return pages;
    }

    /**
     * 在页面注释文件中加一个注释，外观框居中，返回外观（Appearance）节点
     */
    private Element addAnnot(Map<Long, AnnotationDoc> annots, int index, String type, double[] pageSize,
                             double w, double h) {
        // One AnnotationDoc per page index, created on first use.
        AnnotationDoc doc = annots.computeIfAbsent((long) index, k -> new AnnotationDoc());
        Element annot = doc.addElement(ofd("Annot"));
        annot.addAttribute("ID", String.valueOf(context.nextId()));
        annot.addAttribute("Type", type);
        Element appearance = annot.addElement(ofd("Appearance"));
        // Centres the box: on a 210×297 page, a 20×6 box lands at x 95, y 145.5. Text wider than
        // the page gets a negative x.
        appearance.addAttribute("Boundary", box((pageSize[0] - w) / 2, (pageSize[1] - h) / 2, w, h));
        return appearance;
    }

    private static QName ofd(String name) {
        return new QName(name, OfdNamespaces.OFD_NAMESPACE);
    }

    /**
     * Formats an OFD box as space-separated x, y, width and height.
     */
    private static String box(double x, double y, double w, double h) {
        return OfdElement.fmt(x) + " " + OfdElement.fmt(y) + " " + OfdElement.fmt(w) + " " + OfdElement.fmt(h);
    }
}
