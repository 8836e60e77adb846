/*
 * Binds the two page numbers of the Swap element. A missing attribute leaves that page at 0, which
 * lies outside the 1-based numbering.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * Swap 标签：交换两页（页码从 1 开始）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class SwapRequest implements Serializable {

    @XmlAttribute(name = "FirstPage")
    private int firstPage;

    @XmlAttribute(name = "SecondPage")
    private int secondPage;
}
