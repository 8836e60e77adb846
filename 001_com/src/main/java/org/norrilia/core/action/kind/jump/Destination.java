/*
 * Dest element that names a target page and a view region.
 */
package org.norrilia.core.action.kind.jump;

import org.norrilia.core.OfdElement;

/**
 * 跳转目标区域（Dest）
 */
public class Destination extends OfdElement {

    public Destination() {
        super("Dest");
    }

    /**
     * Null removes PageID. Unlike the other setters, this one can be chained.
     */
    public Destination setPageRef(String pageId) {
        setAttr("PageID", pageId);
        return this;
    }

    public void setType(DestinationType type) {
        setAttr("Type", type);
    }

    /**
     * Coordinates and zoom pass through fmt, so 10.0 is written as "10" and 1.23456 as "1.235".
     */
    public void setLeft(double left) {
        setAttr("Left", fmt(left));
    }

    public void setTop(double top) {
        setAttr("Top", fmt(top));
    }

    public void setRight(double right) {
        setAttr("Right", fmt(right));
    }

    public void setBottom(double bottom) {
        setAttr("Bottom", fmt(bottom));
    }

    public void setZoom(double zoom) {
        setAttr("Zoom", fmt(zoom));
    }
}
