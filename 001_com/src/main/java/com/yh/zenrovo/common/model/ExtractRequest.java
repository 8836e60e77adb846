package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * Extract 标签：抽取页面
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class ExtractRequest implements Serializable {

    /** 以 ";" 分隔的段，每段生成一个 OFD，如 "1;2-3;4,6" */
    @XmlAttribute(name = "Range")
    private String range;
}
