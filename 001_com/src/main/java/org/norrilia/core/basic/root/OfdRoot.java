/*
 * OFD root element created with the attributes Version 1.0 and DocType OFD.
 */
package org.norrilia.core.basic.root;

import org.norrilia.core.OfdElement;

/**
 * 主入口（OFD.xml）
 */
public class OfdRoot extends OfdElement {

    public OfdRoot() {
        super("OFD");
        setAttr("Version", "1.0");
        setAttr("DocType", "OFD");
    }

    public void addDocBody(DocBody docBody) {
        add(docBody);
    }

    public DocBody getDocBody() {
        // Null when no DocBody child exists.
        return (DocBody) element("DocBody");
    }
}
