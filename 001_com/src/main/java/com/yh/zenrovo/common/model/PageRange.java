package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * PageRange 标签：插入另一 OFD（任务的第二个附件）的页面范围
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class PageRange implements Serializable {

    /** 插入位置（从 0 开始的页序号） */
    @XmlAttribute(name = "InsertAt")
    private int insertAt;

    /** 起始页（从 1 开始，含） */
    @XmlAttribute(name = "StartPage")
    private int startPage;

    /** 结束页（从 1 开始，含） */
    @XmlAttribute(name = "EndPage")
    private int endPage;
}
