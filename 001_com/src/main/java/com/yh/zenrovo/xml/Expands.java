/*
 * Wraps a list of Expand entries: JAXB turns every Expand child of an Expands element into one
 * Expand object, in document order.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Expands 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Expands")
public class Expands implements Serializable {

	@XmlElement(name = "Expand")
	private List<Expand> Expand;

}
