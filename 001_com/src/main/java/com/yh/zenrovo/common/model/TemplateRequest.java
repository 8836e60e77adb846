package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import lombok.Data;

/**
 * Templates 标签：页面转为模板页并附表单
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class TemplateRequest implements Serializable {

    /** 表单文件（服务器上的路径），写为 form.xml */
    @XmlAttribute(name = "Form")
    private String form;
}
