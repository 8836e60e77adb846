/*
 * Binds the Export element's SaveAs and Copy attributes to booleans through JAXB field access.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Export 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Export")
public class Export implements Serializable {

	/**
	 * Primitive fields stay false when the attribute is absent, so a missing attribute reads the
	 * same as false.
	 */
	@XmlAttribute(name = "SaveAs")
	private boolean SaveAs;

	@XmlAttribute(name = "Copy")
	private boolean Copy;

}
