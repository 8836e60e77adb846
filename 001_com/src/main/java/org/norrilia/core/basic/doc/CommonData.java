/*
 * CommonData element whose children are kept in the listed order.
 */
package org.norrilia.core.basic.doc;

import org.norrilia.core.OfdElement;
import org.norrilia.core.types.Loc;

/**
 * 文档公共数据（CommonData）
 */
public class CommonData extends OfdElement {

    private static final String[] ORDER = {"MaxUnitID", "PageArea", "PublicRes", "DocumentRes", "TemplatePage", "DefaultCS"};

    public CommonData() {
        super("CommonData");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    /**
     * Null removes DocumentRes. Otherwise the Loc's text becomes the child's text and replaces any
     * older child.
     */
    public void setDocumentRes(Loc loc) {
        setChild("DocumentRes", loc);
    }

    public void setPublicRes(Loc loc) {
        setChild("PublicRes", loc);
    }
}
