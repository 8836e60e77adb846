/*
 * Builds a ColorSpace element with an ID taken from a ResourceContext and a Type attribute from
 * ColorSpaceType.
 */
package org.norrilia.core.style.color.space;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.ResourceContext;

/**
 * 颜色空间（ColorSpace）
 */
public class ColorInfo extends OfdElement {

    public ColorInfo() {
        super("ColorSpace");
    }

    public void setId(ResourceContext id) {
        setAttr("ID", id);
    }

    public void setType(ColorSpaceType type) {
        setAttr("Type", type);
    }
}
