/*
 * Is the JAXB root for a Document.xml, mapping the CommonData and Pages children to nested objects
 * and the CustomTags and Annotations elements to strings. Field access binds the annotated fields
 * directly, so the getters and setters play no part in unmarshalling. equals, hashCode and
 * toString follow the same null-tolerant, canEqual-based pattern as the nested classes, so two
 * documents are equal only when every nested field compares equal.
 */
package com.yh.zenrovo.m1.ofd.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Document.xml
 */
@XmlRootElement(name = "Document")
@XmlAccessorType(XmlAccessType.FIELD)
public class OfdDocument {

    /**
     * Stays null when the element is absent; equals and hashCode treat null as an ordinary value.
     */
    @XmlElement(name = "CommonData")
    private CommonData CommonData;
    @XmlElement(name = "Pages")
    private Pages Pages;
    /**
     * Bound as a String rather than as an object tree, like Annotations below.
     */
    @XmlElement(name = "CustomTags")
    private String CustomTags;
    @XmlElement(name = "Annotations")
    private String Annotations;

    public CommonData getCommonData() {
        return CommonData;
    }

    public Pages getPages() {
        return Pages;
    }

    public String getCustomTags() {
        return CustomTags;
    }

    public String getAnnotations() {
        return Annotations;
    }

    public void setCommonData(CommonData CommonData) {
        this.CommonData = CommonData;
    }

    public void setPages(Pages Pages) {
        this.Pages = Pages;
    }

    public void setCustomTags(String CustomTags) {
        this.CustomTags = CustomTags;
    }

    public void setAnnotations(String Annotations) {
        this.Annotations = Annotations;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof OfdDocument)) {
            return false;
        }
        final OfdDocument other = (OfdDocument) o;
        // Calling other.canEqual(this) after the instanceof check means a subclass that overrides
        // canEqual is unequal to an OfdDocument in either direction.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$CommonData = this.getCommonData();
        final Object other$CommonData = other.getCommonData();
        // Delegates to CommonData.equals, which in turn compares its PageArea, while Pages
        // compares its page lists in order.
        if (this$CommonData == null ? other$CommonData != null : !this$CommonData.equals(other$CommonData)) {
            return false;
        }
        final Object this$Pages = this.getPages();
        final Object other$Pages = other.getPages();
        if (this$Pages == null ? other$Pages != null : !this$Pages.equals(other$Pages)) {
            return false;
        }
        final Object this$CustomTags = this.getCustomTags();
        final Object other$CustomTags = other.getCustomTags();
        if (this$CustomTags == null ? other$CustomTags != null : !this$CustomTags.equals(other$CustomTags)) {
            return false;
        }
        final Object this$Annotations = this.getAnnotations();
        final Object other$Annotations = other.getAnnotations();
        if (this$Annotations == null ? other$Annotations != null : !this$Annotations.equals(other$Annotations)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof OfdDocument;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $CommonData = this.getCommonData();
        // Each field multiplies the running result by 59 and adds its hash, or 43 when null. An
        // all-null document gives 102, 6061, 357642, then 21100921.
        result = result * PRIME + ($CommonData == null ? 43 : $CommonData.hashCode());
        final Object $Pages = this.getPages();
        result = result * PRIME + ($Pages == null ? 43 : $Pages.hashCode());
        final Object $CustomTags = this.getCustomTags();
        result = result * PRIME + ($CustomTags == null ? 43 : $CustomTags.hashCode());
        final Object $Annotations = this.getAnnotations();
        result = result * PRIME + ($Annotations == null ? 43 : $Annotations.hashCode());
        return result;
    }

    public String toString() {
        // The label is OFDDocument, which differs in casing from the class name.
        return "OFDDocument(CommonData=" + this.getCommonData() + ", Pages=" + this.getPages() + ", CustomTags=" + this.getCustomTags() + ", Annotations=" + this.getAnnotations() + ")";
    }

}
