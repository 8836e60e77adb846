/*
 * Page entry that carries ID and BaseLoc attributes.
 */
package org.norrilia.core.basic.pages;

import org.dom4j.Element;
import org.norrilia.core.OfdElement;
import org.norrilia.core.types.Loc;

/**
 * 页面入口（Page）：ID 与 BaseLoc
 */
public class Page extends OfdElement {

    public Page(long id, Loc baseLoc) {
        super("Page");
        setAttr("ID", id);
        setAttr("BaseLoc", baseLoc);
    }

    public Page(Element e) {
        super(e);
    }

    public Loc getBaseLoc() {
        // Parses the attribute into a new Loc on each call; null when BaseLoc is missing.
        String s = attr("BaseLoc");
        return s == null ? null : Loc.of(s);
    }
}
