/*
 * Binds one Mask element's attributes: a color string and the X, Y, Width and Height of the
 * rectangle. Any absent numeric attribute leaves its field at 0, so a Mask with no Width or Height
 * has zero size.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * Mask 标签：矩形遮罩
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class RectMask implements Serializable {

    /** 颜色，如 "#FF0000" 或 "255 0 0" */
    @XmlAttribute(name = "Color")
    private String color;

    /** 位置与大小（毫米） */
    @XmlAttribute(name = "X")
    private double x;

    @XmlAttribute(name = "Y")
    private double y;

    @XmlAttribute(name = "Width")
    private double width;

    @XmlAttribute(name = "Height")
    private double height;
}
