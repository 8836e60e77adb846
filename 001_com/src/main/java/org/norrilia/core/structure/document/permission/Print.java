/*
 * Builds and reads the Print element, whose Printable and Copies values are attributes rather than
 * child elements.
 */
package org.norrilia.core.structure.document.permission;

import org.norrilia.core.OfdElement;

/**
 * 打印权限（Print）
 */
public class Print extends OfdElement {

    public Print() {
        super("Print");
    }

    /**
     * @param copies 份数，null时不限
     */
    public Print(Boolean printable, Integer copies) {
        this();
        setAttr("Printable", printable);
        setAttr("Copies", copies);
    }

    /**
     * Returns this so a Print can be configured inline; setCopies returns nothing.
     */
    public Print setPrintable(boolean printable) {
        setAttr("Printable", printable);
        return this;
    }

    public void setCopies(int copies) {
        setAttr("Copies", copies);
    }

    public Boolean getPrintable() {
        String s = attr("Printable");
        return s == null ? null : Boolean.valueOf(s);
    }

    public Integer getCopies() {
        String s = attr("Copies");
        // Absent gives null; Copies text that is not a plain integer makes Integer.valueOf throw
        // NumberFormatException.
        return s == null ? null : Integer.valueOf(s);
    }
}
