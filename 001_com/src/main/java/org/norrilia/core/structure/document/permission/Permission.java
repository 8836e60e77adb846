/*
 * Builds and reads the Permissions element: each permission is a named child sequenced by ORDER,
 * print settings are a Print child and the validity window a ValidPeriod child. Only Edit, Annot,
 * Export and Print have getters.
 */
package org.norrilia.core.structure.document.permission;

import org.norrilia.core.OfdElement;

/**
 * 文档权限（Permissions）
 */
public class Permission extends OfdElement {

    private static final String[] ORDER = {"Edit", "Annot", "Export", "Signature", "Watermark", "PrintScreen", "Print", "ValidPeriod"};

    public Permission() {
        super("Permissions");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public Boolean getEdit() {
        return bool("Edit");
    }

    public void setEdit(Boolean edit) {
        setChild("Edit", edit);
    }

    public Boolean getAnnot() {
        return bool("Annot");
    }

    public void setAnnot(Boolean annot) {
        setChild("Annot", annot);
    }

    public Boolean getExport() {
        return bool("Export");
    }

    public void setExport(Boolean export) {
        setChild("Export", export);
    }

    public void setSignature(Boolean signature) {
        setChild("Signature", signature);
    }

    public void setWatermark(Boolean watermark) {
        setChild("Watermark", watermark);
    }

    public void setPrintScreen(Boolean printScreen) {
        setChild("PrintScreen", printScreen);
    }

    public Print getPrint() {
        return (Print) element("Print");
    }

    public void setPrint(Print print) {
        setChild(print);
    }

    public void setValidPeriod(ValidPeriod period) {
        setChild(period);
    }

    /**
     * An absent child gives null; otherwise Boolean.valueOf returns true only for the text true in
     * any letter case, so "1" or "yes" read as false.
     */
    private Boolean bool(String name) {
        String s = childText(name);
        return s == null ? null : Boolean.valueOf(s);
    }
}
