/*
 * Builds and reads the DocInfo metadata element, keeping each field as a named child whose
 * sequence comes from ORDER through childOrder. Text fields go in through setChild and come out
 * through childText. Dates are written with OfdNamespaces.DATE_FORMAT and read back by the private
 * date helper with the looser READ_DATE pattern, while keywords and custom data are nested
 * elements.
 */
package org.norrilia.core.structure.body.info;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.UUID;

import org.norrilia.common.OfdNamespaces;
import org.norrilia.core.OfdElement;
import org.norrilia.core.types.Loc;

/**
 * 文档元数据（DocInfo）
 */
public class DocInfo extends OfdElement {

    /**
     * Child names in the sequence handed to OfdElement through childOrder; DocID comes first and
     * CustomDatas last.
     */
    private static final String[] ORDER = {"DocID", "Title", "Author", "Subject", "Abstract", "CreationDate",
            "ModDate", "DocUsage", "Cover", "Keywords", "Creator", "CreatorVersion", "CustomDatas"};

    /** 读取时年月日可不补零 */
    private static final DateTimeFormatter READ_DATE = DateTimeFormatter.ofPattern("y-M-d");

    public DocInfo() {
        super("DocInfo");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public String getDocID() {
        return childText("DocID");
    }

    public void setDocID(String docId) {
        setChild("DocID", docId);
    }

    public void setDocId(UUID docId) {
        // Drops the hyphens from the UUID text, turning the 36-character form into 32 hex digits;
        // a null UUID throws NullPointerException.
        setDocID(docId.toString().replace("-", ""));
    }

    public String getTitle() {
        return childText("Title");
    }

    public void setTitle(String title) {
        setChild("Title", title);
    }

    public String getAuthor() {
        return childText("Author");
    }

    public void setAuthor(String author) {
        setChild("Author", author);
    }

    public String getSubject() {
        return childText("Subject");
    }

    public void setSubject(String subject) {
        setChild("Subject", subject);
    }

    public void setAbstract(String text) {
        setChild("Abstract", text);
    }

    public LocalDate getCreationDate() {
        return date("CreationDate");
    }

    public void setCreationDate(LocalDate date) {
        // A null date is passed to setChild as null instead of being formatted; a written date has
        // to stay readable by READ_DATE in date().
        setChild("CreationDate", date == null ? null : date.format(OfdNamespaces.DATE_FORMAT));
    }

    public LocalDate getModDate() {
        return date("ModDate");
    }

    public void setModDate(LocalDate date) {
        setChild("ModDate", date == null ? null : date.format(OfdNamespaces.DATE_FORMAT));
    }

    public void setDocUsage(DocUsage usage) {
        setChild("DocUsage", usage);
    }

    public void setCover(Loc cover) {
        setChild("Cover", cover);
    }

    public void setKeywords(Keywords keywords) {
        setChild(keywords);
    }

    /**
     * PDF关键词串，以逗号或分号分隔
     */
    public void setKeywords(String keywords) {
        Keywords k = new Keywords();
        // Splits on ASCII and full-width commas and semicolons, so "a, b；；c" gives the three
        // keywords a, b and c; blank pieces are skipped and kept pieces trimmed. A null string
        // throws NullPointerException here.
        for (String s : keywords.split("[,;，；]")) {
            if (!s.trim().isEmpty()) k.addKeyword(s.trim());
        }
        // Even when every piece was blank, an empty Keywords element is still passed on.
        setKeywords(k);
    }

    public String getCreator() {
        return childText("Creator");
    }

    public void setCreator(String creator) {
        setChild("Creator", creator);
    }

    public String getCreatorVersion() {
        return childText("CreatorVersion");
    }

    public void setCreatorVersion(String version) {
        setChild("CreatorVersion", version);
    }

    public CustomDatas getCustomDatas() {
        return (CustomDatas) element("CustomDatas");
    }

    public void setCustomDatas(CustomDatas customDatas) {
        setChild(customDatas);
    }

    /**
     * Missing or blank text gives null, and so does text READ_DATE cannot parse, because the parse
     * exception is caught; callers cannot tell a malformed date from an absent one. Surrounding
     * spaces are trimmed before parsing.
     */
    private LocalDate date(String name) {
        String s = childText(name);
        if (s == null || s.trim().isEmpty()) return null;
        try {
            return LocalDate.parse(s.trim(), READ_DATE);
        } catch (DateTimeParseException e) {
            return null;
        }
    }
}
