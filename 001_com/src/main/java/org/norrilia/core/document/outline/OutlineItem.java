/*
 * Builds an OutlineElem with a Title attribute, an Expanded flag, an optional actions child and
 * nested OutlineElem children.
 */
package org.norrilia.core.document.outline;

import org.norrilia.core.OfdElement;
import org.norrilia.core.action.OutlineAction;

/**
 * 大纲节点（OutlineElem）
 */
public class OutlineItem extends OfdElement {

    public OutlineItem(String title) {
        super("OutlineElem");
        setAttr("Title", title);
    }

    public void setOpen(boolean open) {
        setAttr("Expanded", open);
    }

    public void setActions(OutlineAction actions) {
        setChild(actions);
    }

    public void addChild(OutlineItem child) {
        add(child);
        // Count is recounted from the current OutlineElem children after every add rather than
        // incremented, so the third addChild leaves Count at 3.
        setAttr("Count", elements("OutlineElem").size());
    }
}
