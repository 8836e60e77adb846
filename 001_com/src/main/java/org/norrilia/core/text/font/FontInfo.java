/*
 * Builds a Font element with a numeric ID, FontName and FamilyName attributes, and a FontFile
 * child whose text comes from a StringValue.
 */
package org.norrilia.core.text.font;

import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.StringValue;

/**
 * 字体（Font）
 */
public class FontInfo extends OfdElement {

    public FontInfo() {
        super("Font");
    }

    public void setId(long id) {
        setAttr("ID", id);
    }

    public void setFontName(String name) {
        setAttr("FontName", name);
    }

    public void setFamilyName(String name) {
        setAttr("FamilyName", name);
    }

    public void setFontFile(StringValue file) {
        setChild("FontFile", file);
    }
}
