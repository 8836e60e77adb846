/*
 * Binds one Expand XML element: Name and Value come from attributes, and FileLoc comes from a
 * child element, all read straight into fields through JAXB field access.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/** Expand 标签转换模型 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Expand")
public class Expand implements Serializable {

	@XmlAttribute(name = "Name")
	private String Name;

	@XmlAttribute(name = "Value")
	private String Value;

	@XmlElement(name = "FileLoc")
	private String FileLoc;

	/**
	 * Replaces the Lombok-generated text with a fixed label and the three values; an absent
	 * attribute or element prints as null.
	 */
	@Override
	public String toString() {
		return "ExpandBean(Name=" + getName() + ", Value=" + getValue() + ", FileLoc=" + getFileLoc() + ")";
	}

}
