/*
 * Holds the PDF page and annotation set by the caller and turns the annotation's rectangle into an
 * OFD Appearance element in millimetres. Call setPage and one of setMarkup or setLine before
 * getAppearance. If either is still null, the element comes back with no Boundary attribute.
 */
package com.yh.zenrovo.engine.service.pdf.extract;

import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;

import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.Rect;

/**
 * 注释转换时的页面与注释，给出注释外观区域
 */
public class AnnotationContext {

    private PDPage page;
    private PDAnnotation annotation;

    public void setPage(PDPage page) {
        this.page = page;
    }

    public void setMarkup(PDAnnotationMarkup markup) {
        // Markup and line annotations share one field, so whichever setter runs last decides which
        // annotation is used.
        this.annotation = markup;
    }

    public void setLine(PDAnnotationLine line) {
        this.annotation = line;
    }

    /**
     * 外观（Appearance），Boundary 为注释矩形（毫米，左上角为原点）
     */
    public OfdElement getAppearance() {
        OfdElement appearance = OfdElement.create("Appearance");
        if (annotation != null && page != null) {
            PDRectangle r = annotation.getRectangle();
            float pageHeight = page.getMediaBox().getHeight();
            // PDF measures y from the bottom, so the top edge becomes page height minus
            // upper-right y. On a 792 pt page with its top at 692 pt, y = 100 pt, which is about
            // 35.278 mm.
            appearance.addAttribute("Boundary", new Rect(PdfGeometry.round(PdfGeometry.toUnit(r.getLowerLeftX())),
                    PdfGeometry.round(PdfGeometry.toUnit(pageHeight - r.getUpperRightY())),
                    PdfGeometry.round(PdfGeometry.toUnit(r.getWidth())),
                    PdfGeometry.round(PdfGeometry.toUnit(r.getHeight()))).toString());
        }
        return appearance;
    }
}
