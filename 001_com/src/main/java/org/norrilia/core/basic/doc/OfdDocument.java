/*
 * Document root element. Its setters may run in any order, because ORDER puts CommonData first,
 * then Pages, and so on.
 */
package org.norrilia.core.basic.doc;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.pages.Pages;
import org.norrilia.core.types.Loc;

/**
 * 文档根节点（Document.xml）
 */
public class OfdDocument extends OfdElement {

    private static final String[] ORDER = {"CommonData", "Pages", "Outlines", "Permissions", "Actions",
            "VPreferences", "Bookmarks", "Annotations", "CustomTags", "Attachments", "Extensions"};

    public OfdDocument() {
        super("Document");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setCommonData(CommonData commonData) {
        setChild(commonData);
    }

    public void setPages(Pages pages) {
        setChild(pages);
    }

    /**
     * The Annotations and Attachments children hold only a Loc's text, not the list elements
     * themselves, and null removes them.
     */
    public void setAnnotations(Loc loc) {
        setChild("Annotations", loc);
    }

    public void setAttachments(Loc loc) {
        setChild("Attachments", loc);
    }
}
