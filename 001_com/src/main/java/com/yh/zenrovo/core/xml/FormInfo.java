/*
 * Binds the root FormInfo element, whose only mapped child is FormDef. As an @XmlRootElement, it
 * can be marshalled to or unmarshalled from a standalone document.
 */
package com.yh.zenrovo.core.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * FormInfo 标签转换模型：随文档输出的表单（form.xml）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FormInfo")
public class FormInfo implements Serializable {

    @XmlElement(name = "FormDef")
    private FormDef formDef;
}
