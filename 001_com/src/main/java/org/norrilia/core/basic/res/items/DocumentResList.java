/*
 * MultiMedias element; Res ranks it after Fonts and before CompositeGraphicUnits.
 */
package org.norrilia.core.basic.res.items;

import org.norrilia.core.OfdElement;

/**
 * 多媒体资源列表（MultiMedias）
 */
public class DocumentResList extends OfdElement {

    public DocumentResList() {
        super("MultiMedias");
    }
}
