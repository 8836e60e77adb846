/*
 * Binds a Page element whose ID and BaseLoc are XML attributes rather than child elements, both
 * held as strings. Pages collects these objects in a list, and equality and hashing cover both
 * attributes.
 */
package com.yh.zenrovo.m1.ofd.xml;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "Page")
@XmlAccessorType(XmlAccessType.FIELD)
public class Page {
    /**
     * An absent attribute leaves its field null, which equals and hashCode accept.
     */
    @XmlAttribute(name = "ID")
    private String ID;
    @XmlAttribute(name = "BaseLoc")
    private String BaseLoc;

    public String getID() {
        return ID;
    }

    public String getBaseLoc() {
        return BaseLoc;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public void setBaseLoc(String BaseLoc) {
        this.BaseLoc = BaseLoc;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof Page)) {
            return false;
        }
        final Page other = (Page) o;
        // Lets a subclass that overrides canEqual refuse equality with a plain Page, which keeps
        // equals symmetric.
        if (!other.canEqual(this)) {
            return false;
        }
        final Object this$ID = this.getID();
        final Object other$ID = other.getID();
        if (this$ID == null ? other$ID != null : !this$ID.equals(other$ID)) {
            return false;
        }
        final Object this$BaseLoc = this.getBaseLoc();
        final Object other$BaseLoc = other.getBaseLoc();
        if (this$BaseLoc == null ? other$BaseLoc != null : !this$BaseLoc.equals(other$BaseLoc)) {
            return false;
        }
        return true;
    }

    protected boolean canEqual(Object other) {
        return other instanceof Page;
    }

    public int hashCode() {
        final int PRIME = 59;
        int result = 1;
        final Object $ID = this.getID();
        // Worked example: with ID and BaseLoc both null, 59+43=102, then 102*59+43=6061.
        result = result * PRIME + ($ID == null ? 43 : $ID.hashCode());
        final Object $BaseLoc = this.getBaseLoc();
        result = result * PRIME + ($BaseLoc == null ? 43 : $BaseLoc.hashCode());
        return result;
    }

    public String toString() {
        // Pages.toString prints each Page through this PageBean label.
        return "PageBean(ID=" + this.getID() + ", BaseLoc=" + this.getBaseLoc() + ")";
    }
}
