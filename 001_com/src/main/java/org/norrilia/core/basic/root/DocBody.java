/*
 * DocBody element with document info, root location, versions and signatures, kept in that order
 * whatever order the setters run in.
 */
package org.norrilia.core.basic.root;

import org.norrilia.core.OfdElement;
import org.norrilia.core.structure.body.info.DocInfo;
import org.norrilia.core.types.Loc;

/**
 * 文档入口（DocBody）
 */
public class DocBody extends OfdElement {

    private static final String[] ORDER = {"DocInfo", "DocRoot", "Versions", "Signatures"};

    public DocBody() {
        super("DocBody");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setDocInfo(DocInfo docInfo) {
        setChild(docInfo);
    }

    /**
     * DocRoot and Signatures are text children that hold a Loc; passing null removes them.
     */
    public void setDocRoot(Loc loc) {
        setChild("DocRoot", loc);
    }

    public void setSignatures(Loc loc) {
        setChild("Signatures", loc);
    }
}
