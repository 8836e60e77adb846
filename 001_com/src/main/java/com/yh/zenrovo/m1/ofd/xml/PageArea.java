/*
 * Binds the PageArea element, holding its PhysicalBox child as a single unparsed string.
 * CommonData nests it and compares it through equals.
 */
package com.yh.zenrovo.m1.ofd.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "PageArea")
@XmlAccessorType(XmlAccessType.FIELD)
public class PageArea {
    /**
     * Kept as raw text; any numbers inside are neither split nor checked here.
     */
    @XmlElement(name = "PhysicalBox")
    private String PhysicalBox;

    public String getPhysicalBox() {
        return PhysicalBox;
    }

    public void setPhysicalBox(String PhysicalBox) {
        this.PhysicalBox = PhysicalBox;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof PageArea)) {
            return false;
        }
        final PageArea other = (PageArea) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$PhysicalBox = this.getPhysicalBox();
        final Object other$PhysicalBox = other.getPhysicalBox();
        if (this$PhysicalBox == null ? other$PhysicalBox != null : !this$PhysicalBox.equals(other$PhysicalBox)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof PageArea;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $PhysicalBox = this.getPhysicalBox();
        // With PhysicalBox null the hash is 59+43=102; otherwise it is 59 plus the string's hash.
        result = result * PRIME + ($PhysicalBox == null ? 43 : $PhysicalBox.hashCode());
        return result;
    }

    public String toString() {
        // CommonData.toString embeds this PageAreaBean text.
        return "PageAreaBean(PhysicalBox=" + this.getPhysicalBox() + ")";
    }
}
