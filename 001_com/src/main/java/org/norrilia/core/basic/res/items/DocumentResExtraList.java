/*
 * DrawParams element; Res ranks it second, after ColorSpaces.
 */
package org.norrilia.core.basic.res.items;

import org.norrilia.core.OfdElement;

/**
 * 绘制参数列表（DrawParams）
 */
public class DocumentResExtraList extends OfdElement {

    public DocumentResExtraList() {
        super("DrawParams");
    }
}
