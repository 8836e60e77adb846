/*
 * Builds a TextObject: a GraphicUnit with a Boundary, a Size attribute formatted by fmt, a Font
 * attribute holding a font ID, and TextCode children appended in call order.
 */
package org.norrilia.core.text.object;

import org.norrilia.core.basic.Rect;
import org.norrilia.core.document.content.layer.object.GraphicUnit;
import org.norrilia.core.text.TextCode;

/**
 * 文字对象（TextObject）
 */
public class TextObject extends GraphicUnit {

    public TextObject() {
        super("TextObject");
    }

    public void setBoundary(double x, double y, double width, double height) {
        // Wraps the four numbers in a Rect and delegates to the setBoundary overload that takes a
        // Rect.
        setBoundary(new Rect(x, y, width, height));
    }

    public void setSize(double size) {
        setAttr("Size", fmt(size));
    }

    public Double getSize() {
        String s = attr("Size");
        return s == null ? null : Double.valueOf(s);
    }

    public void setFont(long fontId) {
        setAttr("Font", fontId);
    }

    public void addTextCode(TextCode code) {
        add(code);
    }
}
