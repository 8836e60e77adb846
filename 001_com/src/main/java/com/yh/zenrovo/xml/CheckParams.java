/*
 * JAXB binding for the CheckParams element, which carries only one attribute.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * CheckParams 标签转换模型：待验证的签名编号
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "CheckParams")
public class CheckParams implements Serializable {

	/**
	 * Bound as an attribute rather than a child element, so it stays null when SignId is absent.
	 */
	@XmlAttribute(name = "SignId")
	private String signId;

}
