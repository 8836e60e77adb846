/*
 * JAXB binding that wraps one SignConfig for a digital signature.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SignatureElement 标签转换模型：数字签名
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SignatureElement")
public class SignatureElement implements Serializable {

	/**
	 * Same type that SealElement binds under SealConfig; null when the child is missing.
	 */
	@XmlElement(name = "SignConfig")
	private SignConfig signConfig;

}
