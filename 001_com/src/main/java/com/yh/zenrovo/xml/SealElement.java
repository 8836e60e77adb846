/*
 * JAXB binding that pairs a seal's configuration with where it is stamped.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SealElement 标签转换模型：电子印章及其盖章位置
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SealElement")
public class SealElement implements Serializable {

	/**
	 * Reuses the SignConfig type under the element name SealConfig, so the same Certificate
	 * structure applies.
	 */
	@XmlElement(name = "SealConfig")
	private SignConfig sealConfig;

	/**
	 * Null when StampPosition is absent.
	 */
	@XmlElement(name = "StampPosition")
	private StampPosition stampPosition;

}
