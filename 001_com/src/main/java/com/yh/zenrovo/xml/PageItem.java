/*
 * JAXB binding that pairs an optional Image and an optional Text annotation. pageSizes is left out
 * of the XML and is filled in at run time.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;

import lombok.Data;

/**
 * PageItem 标签转换模型：一张图片和/或一段文字，加到所选页面
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "PageItem")
public class PageItem implements Serializable {

    /**
     * Either child may be absent. Image selects pages through its PageRange attribute, while Text
     * uses PageSet.
     */
    @XmlElement(name = "Image")
    private PageImage image;

    @XmlElement(name = "Text")
    private PageText text;

    /**
     * 页索引（从0开始）→ {宽, 高}（毫米），由 DocumentGenerator 按页面 PhysicalBox 填写
     */
    @XmlTransient
    private Map<Integer, double[]> pageSizes;

}
