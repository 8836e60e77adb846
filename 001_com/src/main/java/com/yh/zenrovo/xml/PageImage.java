package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Image 标签转换模型：图片批注
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Image")
public class PageImage implements Serializable {

    /**
     * 页码范围（从1开始，如 "1-3,5"），缺省为全部页面
     */
    @XmlAttribute(name = "PageRange")
    private String pageRange;

    /**
     * 图片文件路径（服务器上）
     */
    @XmlElement(name = "ImagePath")
    private String imagePath;

}
