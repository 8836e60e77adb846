/*
 * JAXB binding that holds a stamp's placement as attributes: coordinates and size, a page number,
 * a keyword and a type.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * StampPosition 标签转换模型：盖章位置（毫米）
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "StampPosition")
public class StampPosition implements Serializable {

	@XmlAttribute(name = "X")
	private float x;

	@XmlAttribute(name = "Y")
	private float y;

	@XmlAttribute(name = "Width")
	private float width;

	@XmlAttribute(name = "Height")
	private float height;

	/**
	 * Declared as float, so a PageNum of "2" is read as 2.0 and an omitted one as 0.
	 */
	@XmlAttribute(name = "PageNum")
	private float pageNum;

	@XmlAttribute(name = "Keyword")
	private String keyword;

	/**
	 * Null when omitted, unlike the numeric attributes, which default to 0.
	 */
	@XmlAttribute(name = "Type")
	private String type;

}
