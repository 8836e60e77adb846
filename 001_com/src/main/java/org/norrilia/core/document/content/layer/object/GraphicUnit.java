/*
 * Base for page graphic objects, with ID, boundary, transform and line style attributes, plus fill
 * and stroke color children kept in ORDER. Line values pass through fmt, and colors become
 * FillColor or StrokeColor children.
 */
package org.norrilia.core.document.content.layer.object;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.NumberList;
import org.norrilia.core.basic.Rect;
import org.norrilia.core.style.color.value.ColorValue;
import org.norrilia.core.style.stroke.LineCap;
import org.norrilia.core.style.stroke.LineJoin;

/**
 * 图元（CT_GraphicUnit）：外接框、变换与线型
 */
public class GraphicUnit extends OfdElement {

    private static final String[] ORDER = {"Actions", "Clips", "FillColor", "StrokeColor", "AbbreviatedData", "CGTransform", "TextCode"};

    /**
     * Takes the element name from the caller; every such object shares ORDER.
     */
    public GraphicUnit(String name) {
        super(name);
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setId(long id) {
        setAttr("ID", id);
    }

    public void setBoundary(Rect boundary) {
        setAttr("Boundary", boundary);
    }

    public Rect getBoundary() {
        String s = attr("Boundary");
        if (s == null) return null;
        // Splits on any whitespace after trimming, so "0  0 10 5" gives x 0, y 0, width 10, height
        // 5. Fewer than four numbers throw ArrayIndexOutOfBoundsException, and non-numeric text
        // throws NumberFormatException.
        String[] v = s.trim().split("\\s+");
        return new Rect(Double.parseDouble(v[0]), Double.parseDouble(v[1]), Double.parseDouble(v[2]), Double.parseDouble(v[3]));
    }

    public void setCtm(NumberList ctm) {
        // Written as the NumberList's space-joined text; null removes CTM.
        setAttr("CTM", ctm);
    }

    public void setLineWidth(double width) {
        // Rounded to three decimals, so 0.35277 is written as 0.353.
        setAttr("LineWidth", fmt(width));
    }

    public void setMiterLimit(double limit) {
        setAttr("MiterLimit", fmt(limit));
    }

    public void setCap(LineCap cap) {
        // Cap and Join write the enum constant name.
        setAttr("Cap", cap);
    }

    public void setJoin(LineJoin join) {
        setAttr("Join", join);
    }

    public void setDashPattern(NumberList pattern) {
        setAttr("DashPattern", pattern);
    }

    public void setFill(boolean fill) {
        // Fill and Stroke are written as true or false.
        setAttr("Fill", fill);
    }

    public void setStroke(boolean stroke) {
        setAttr("Stroke", stroke);
    }

    public void setFillColor(ColorValue color) {
        // Replaces any existing FillColor child, and ORDER places it after Clips and before
        // StrokeColor.
        setChild(color.rename("FillColor"));
    }

    public void setStrokeColor(ColorValue color) {
        setChild(color.rename("StrokeColor"));
    }
}
