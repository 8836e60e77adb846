/*
 * JAXB binding for a Text annotation. Its attributes give the pages, font name and size, and the
 * element's own character content is the annotation text.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * Text 标签转换模型：文字批注，标签内容为文字
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Text")
public class PageText implements Serializable {

    /**
     * 页码范围（从1开始，如 "1-3,5"），缺省为全部页面
     */
    @XmlAttribute(name = "PageSet")
    private String pageSet;

    /**
     * Null when the FontName attribute is omitted.
     */
    @XmlAttribute(name = "FontName")
    private String fontName;

    /**
     * 字号（毫米），缺省为0时取5
     */
    @XmlAttribute(name = "FontSize")
    private float fontSize;

    /**
     * Mapped with XmlValue, so the element's text lands here. JAXB then allows only attribute
     * fields beside it.
     */
    @XmlValue
    private String content;

}
