/*
 * Binds the FormDef element's text content as one string; no attributes or child elements are
 * mapped.
 */
package com.yh.zenrovo.core.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * FormDef 标签转换模型：表单定义文本
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class FormDef implements Serializable {

    @XmlValue
    private String text;
}
