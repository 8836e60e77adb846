/*
 * Builds a PageArea element holding up to four Rect boxes, each a named child; childOrder returns
 * ORDER so OfdElement gets PhysicalBox, ApplicationBox, ContentBox, BleedBox as the sequence.
 */
package org.norrilia.core.structure.document;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.Rect;

/**
 * 页面区域（PageArea）
 */
public class PageArea extends OfdElement {

    private static final String[] ORDER = {"PhysicalBox", "ApplicationBox", "ContentBox", "BleedBox"};

    public PageArea() {
        super("PageArea");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setPhysicalBox(Rect box) {
        setChild("PhysicalBox", box);
    }

    public void setApplicationBox(Rect box) {
        setChild("ApplicationBox", box);
    }

    public void setContentBox(Rect box) {
        setChild("ContentBox", box);
    }

    public void setBleedBox(Rect box) {
        setChild("BleedBox", box);
    }
}
