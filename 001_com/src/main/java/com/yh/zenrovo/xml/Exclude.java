/*
 * Maps an Exclude XML element through JAXB field access, with Lombok generating accessors; each
 * repeated Font child element becomes one string in the list.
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
 * Exclude 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Exclude")
public class Exclude implements Serializable {

	@XmlElement(name = "Font")
	private List<String> Font;

}
