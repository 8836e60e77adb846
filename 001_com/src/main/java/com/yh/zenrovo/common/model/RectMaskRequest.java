/*
 * Binds the RectMasks element: an optional page Range attribute and repeated Mask children. The
 * mask list is initialized empty, so it stays an empty list rather than null when no Mask element
 * is present.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import lombok.Data;

/**
 * RectMasks 标签：矩形遮罩
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class RectMaskRequest implements Serializable {

    /** 页码，缺省为全部页面 */
    @XmlAttribute(name = "Range")
    private String range;

    @XmlElement(name = "Mask")
    private List<RectMask> masks = new ArrayList<>();
}
