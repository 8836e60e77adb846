/*
 * Binds the CommonData element through JAXB field access: MaxUnitID as an int, PageArea as a
 * nested object and PublicRes as text. Equality and hashing cover all three fields with
 * null-tolerant comparisons.
 */
package com.yh.zenrovo.m1.ofd.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "CommonData")
@XmlAccessorType(XmlAccessType.FIELD)
public class CommonData {

    /**
     * A missing MaxUnitID element leaves the int at 0, so 0 cannot be told apart from an absent
     * element.
     */
    @XmlElement(name = "MaxUnitID")
    private int MaxUnitID;

    @XmlElement(name = "PageArea")
    private PageArea PageArea;

    @XmlElement(name = "PublicRes")
    private String PublicRes;

    public int getMaxUnitID() {
        return MaxUnitID;
    }

    public PageArea getPageArea() {
        return PageArea;
    }

    public String getPublicRes() {
        return PublicRes;
    }

    public void setMaxUnitID(int MaxUnitID) {
        this.MaxUnitID = MaxUnitID;
    }

    public void setPageArea(PageArea PageArea) {
        this.PageArea = PageArea;
    }

    public void setPublicRes(String PublicRes) {
        this.PublicRes = PublicRes;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof CommonData)) {
            return false;
        }
        final CommonData other = (CommonData) o;
        // canEqual lets a subclass that overrides it refuse equality with a plain CommonData,
        // which keeps equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        if (this.getMaxUnitID() != other.getMaxUnitID()) {
            return false;
        }
        final Object this$PageArea = this.getPageArea();
        final Object other$PageArea = other.getPageArea();
        if (this$PageArea == null ? other$PageArea != null : !this$PageArea.equals(other$PageArea)) {
            return false;
        }
        final Object this$PublicRes = this.getPublicRes();
        final Object other$PublicRes = other.getPublicRes();
        if (this$PublicRes == null ? other$PublicRes != null : !this$PublicRes.equals(other$PublicRes)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof CommonData;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        // Worked example: MaxUnitID 3 with both other fields null gives 59+3=62, then
        // 62*59+43=3701, then 3701*59+43=218402. Each null field adds 43.
        result = result * PRIME + this.getMaxUnitID();
        final Object $PageArea = this.getPageArea();
        result = result * PRIME + ($PageArea == null ? 43 : $PageArea.hashCode());
        final Object $PublicRes = this.getPublicRes();
        result = result * PRIME + ($PublicRes == null ? 43 : $PublicRes.hashCode());
        return result;
    }

    public String toString() {
        // The label reads CommonDataBean, not the class name.
        return "CommonDataBean(MaxUnitID=" + this.getMaxUnitID() + ", PageArea=" + this.getPageArea() + ", PublicRes=" + this.getPublicRes() + ")";
    }
}
