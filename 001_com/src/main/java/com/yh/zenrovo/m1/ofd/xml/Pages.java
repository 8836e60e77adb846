/*
 * Binds the Pages element, collecting each repeated Page child into a list in document order;
 * OfdDocument nests it.
 */
package com.yh.zenrovo.m1.ofd.xml;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Pages")
@XmlAccessorType(XmlAccessType.FIELD)
public class Pages {
    /**
     * Each Page child maps straight to one list entry, with no wrapper element between them.
     */
    @XmlElement(name = "Page")
    private List<Page> Page;

    public List<Page> getPage() {
        return Page;
    }

    public void setPage(List<Page> Page) {
        this.Page = Page;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Pages)) {
            return false;
        }
        final Pages other = (Pages) o;
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$Page = this.getPage();
        final Object other$Page = other.getPage();
        // List.equals compares pages pairwise in order, so the same pages in another order are
        // unequal.
        if (this$Page == null ? other$Page != null : !this$Page.equals(other$Page)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Pages;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $Page = this.getPage();
        // A null list hashes to 59+43=102; otherwise List.hashCode folds in each Page's hash.
        result = result * PRIME + ($Page == null ? 43 : $Page.hashCode());
        return result;
    }

    public String toString() {
        return "PagesBean(Page=" + this.getPage() + ")";
    }
}
