/*
 * JAXB binding used for SignConfig elements and, through SealElement, for SealConfig elements; it
 * holds only a Certificate.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SignConfig / SealConfig 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SignConfig")
public class SignConfig implements Serializable {

	/**
	 * Null when no Certificate child is given.
	 */
	@XmlElement(name = "Certificate")
	private Certificate certificate;

}
