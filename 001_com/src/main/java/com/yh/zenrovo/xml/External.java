/*
 * Binds an External element's Name and OESClassName attributes to string fields through JAXB field
 * access, with Lombok supplying accessors, equals, hashCode and toString.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * External 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "External")
public class External implements Serializable {

	@XmlAttribute(name = "Name")
	private String Name;

	@XmlAttribute(name = "OESClassName")
	private String OESClassName;

}
