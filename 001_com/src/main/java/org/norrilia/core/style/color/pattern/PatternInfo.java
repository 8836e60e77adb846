/*
 * Builds and reads a Pattern element: cell Width and Height and the XStep and YStep spacing are
 * attributes formatted by fmt, and the cell content is a CellContent child set through setItems.
 */
package org.norrilia.core.style.color.pattern;

import org.norrilia.core.OfdElement;

/**
 * 底纹（Pattern）
 */
public class PatternInfo extends OfdElement {

    public PatternInfo() {
        super("Pattern");
    }

    public void setWidth(double width) {
        setAttr("Width", fmt(width));
    }

    public Double getWidth() {
        String s = attr("Width");
        // Reads back the text fmt wrote; absent gives null, and non-numeric text makes
        // Double.valueOf throw NumberFormatException.
        return s == null ? null : Double.valueOf(s);
    }

    public void setHeight(double height) {
        setAttr("Height", fmt(height));
    }

    public Double getHeight() {
        String s = attr("Height");
        return s == null ? null : Double.valueOf(s);
    }

    public void setXStep(double step) {
        setAttr("XStep", fmt(step));
    }

    public void setYStep(double step) {
        setAttr("YStep", fmt(step));
    }

    public void setItems(PatternItems items) {
        setChild(items);
    }
}
