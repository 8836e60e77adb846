/*
 * JAXB binds the Attachs element to a list, with one AttachItem for each repeated Attach child.
 * TaskLog.startLog reads this list and takes the first item's format.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

import lombok.Data;

@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "Attachs")
@XmlRootElement(name = "Attachs")
public class AttachList implements Serializable {

    /**
     * With field access, JAXB fills this field directly rather than through the Lombok setter.
     */
    @XmlElement(name = "Attach")
    private List<AttachItem> attachList;

    @Override
    public String toString() {
        return "Attachs(Attach=" + getAttachList() + ")";
    }

}
