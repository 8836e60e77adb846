package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * RemovePages 标签：删除页面
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class RemovePagesRequest implements Serializable {

    /** 页码，如 "1,3,5-7"（从 1 开始） */
    @XmlAttribute(name = "Range")
    private String range;
}
