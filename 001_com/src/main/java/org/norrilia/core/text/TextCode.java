/*
 * Builds a TextCode element whose X and Y start position are attributes formatted by fmt and whose
 * DeltaX and DeltaY offsets are NumberList attributes.
 */
package org.norrilia.core.text;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.NumberList;

/**
 * 文字内容（TextCode）
 */
public class TextCode extends OfdElement {

    public TextCode() {
        super("TextCode");
    }

    public void setX(double x) {
        setAttr("X", fmt(x));
    }

    public void setY(double y) {
        setAttr("Y", fmt(y));
    }

    public void setDeltaX(NumberList deltaX) {
        setAttr("DeltaX", deltaX);
    }

    public void setDeltaY(NumberList deltaY) {
        setAttr("DeltaY", deltaY);
    }
}
