/*
 * JAXB type with no root annotation, so it binds only where another class references it; its text
 * content is the file path.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlValue;
import lombok.Data;

/**
 * P12FileLoc 标签转换模型：PKCS#12 证书路径
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class Pkcs12Location implements Serializable {
    @XmlValue
    private String fileLoc;
}
