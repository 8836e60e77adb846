/*
 * ColorSpaces element; Res ranks it first in its child order.
 */
package org.norrilia.core.basic.res.items;

import org.norrilia.core.OfdElement;

/**
 * 颜色空间列表（ColorSpaces）
 */
public class PublicResExtraList extends OfdElement {

    public PublicResExtraList() {
        super("ColorSpaces");
    }
}
