/*
 * Builds a Keywords element in which each addKeyword call appends one Keyword child carrying the
 * word as text.
 */
package org.norrilia.core.structure.body.info;

import org.norrilia.core.OfdElement;

/**
 * 关键词集合（Keywords）
 */
public class Keywords extends OfdElement {

    public Keywords() {
        super("Keywords");
    }

    public void addKeyword(String keyword) {
        OfdElement e = new OfdElement("Keyword");
        e.setText(keyword);
        add(e);
    }
}
