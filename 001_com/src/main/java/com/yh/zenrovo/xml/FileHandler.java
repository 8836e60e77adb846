/*
 * Binds a FileHandler element's Name and ClassName attributes to string fields through JAXB field
 * access, with Lombok generating accessors and value-based equals and hashCode.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * FileHandler 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "FileHandler")
public class FileHandler implements Serializable {

	@XmlAttribute(name = "Name")
	private String Name;

	@XmlAttribute(name = "ClassName")
	private String ClassName;

}
