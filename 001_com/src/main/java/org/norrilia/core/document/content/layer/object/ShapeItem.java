/*
 * Builds a PageBlock element with an ID attribute that wraps image and path objects; setImage and
 * setPath both pass their element to add.
 */
package org.norrilia.core.document.content.layer.object;

import org.norrilia.core.OfdElement;

/**
 * 页块（PageBlock），含一个图像或路径对象
 */
public class ShapeItem extends OfdElement {

    public ShapeItem() {
        super("PageBlock");
    }

    public void setId(long id) {
        setAttr("ID", id);
    }

    public void setImage(PatternFill image) {
        add(image);
    }

    public void setPath(ShapeGroup path) {
        add(path);
    }
}
