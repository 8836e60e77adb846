/*
 * Builds the Outlines root element; addItem appends top-level OutlineItem nodes in call order.
 */
package org.norrilia.core.document.outline;

import org.norrilia.core.OfdElement;

/**
 * 大纲（Outlines）
 */
public class OutlineTree extends OfdElement {

    public OutlineTree() {
        super("Outlines");
    }

    public void addItem(OutlineItem item) {
        add(item);
    }
}
