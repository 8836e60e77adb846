/*
 * JAXB binding whose only content is a repeated PageItem list, nested in a Task under
 * DocumentRequest.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * DocumentRequest 标签转换模型：对OFD页面添加图片、文字批注
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "DocumentRequest")
public class DocumentRequest implements Serializable {

    /**
     * Each repeated PageItem child becomes one entry, kept in document order.
     */
    @XmlElement(name = "PageItem")
    private List<PageItem> pageItems;

}
