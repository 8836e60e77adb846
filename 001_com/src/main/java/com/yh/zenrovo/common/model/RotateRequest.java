/*
 * Binds the Rotation element: a Range string of pages and a float Angle. A missing Angle attribute
 * leaves the angle at 0.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * Rotation 标签：旋转页面
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class RotateRequest implements Serializable {

    @XmlAttribute(name = "Range")
    private String range;

    /** 旋转角度，写入页面区域的 Rotate */
    @XmlAttribute(name = "Angle")
    private float angle;
}
