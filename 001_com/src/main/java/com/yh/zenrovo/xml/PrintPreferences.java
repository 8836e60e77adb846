/*
 * JAXB binding for the permission and print settings of an output document.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * PrintPreferences 标签转换模型：输出文档的权限与打印设置
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PrintPreferences")
public class PrintPreferences implements Serializable {

    /**
     * Permission flags use Boolean, so an absent element stays null and is distinct from an
     * explicit false.
     */
    @XmlElement(name = "Edit")
    private Boolean edit;

    @XmlElement(name = "Annot")
    private Boolean annot;

    @XmlElement(name = "Export")
    private Boolean export;

    @XmlElement(name = "Signature")
    private Boolean signature;

    @XmlElement(name = "Watermark")
    private Boolean watermark;

    @XmlElement(name = "PrintScreen")
    private Boolean printScreen;

    /**
     * Primitive with a true initializer, so an omitted Printable element leaves printing allowed.
     * Only an explicit false turns it off.
     */
    @XmlElement(name = "Printable")
    private boolean printable = true;

    /**
     * 打印份数，0 为不限
     */
    @XmlElement(name = "Copies")
    private int copies;

    /**
     * 有效期起止，年-月-日
     */
    @XmlElement(name = "StartDate")
    private String startDate;

    /**
     * Same year-month-day text form as startDate; it is kept as a string and not parsed here.
     */
    @XmlElement(name = "EndDate")
    private String endDate;
}
