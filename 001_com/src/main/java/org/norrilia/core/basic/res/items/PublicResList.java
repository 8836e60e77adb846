/*
 * Fonts element, third in the Res child order.
 */
package org.norrilia.core.basic.res.items;

import org.norrilia.core.OfdElement;

/**
 * 字体资源列表（Fonts）
 */
public class PublicResList extends OfdElement {

    public PublicResList() {
        super("Fonts");
    }
}
