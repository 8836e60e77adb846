/*
 * Builds the CellContent element of a pattern, to which ShapeItem page blocks are appended.
 */
package org.norrilia.core.style.color.pattern;

import org.norrilia.core.OfdElement;
import org.norrilia.core.document.content.layer.object.ShapeItem;

/**
 * 底纹单元内容（CellContent）
 */
public class PatternItems extends OfdElement {

    public PatternItems() {
        super("CellContent");
    }

    public void addItem(ShapeItem item) {
        add(item);
    }
}
