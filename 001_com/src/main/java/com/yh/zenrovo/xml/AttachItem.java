/*
 * JAXB binding for an Attach element; field access maps its File child straight onto fileInfo.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import lombok.Data;

/**
 * Attach 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Attach")
public class AttachItem implements Serializable {
	/**
	 * Stays null when the Attach element has no File child.
	 */
	@XmlElement(name = "File")
	private FileInfo fileInfo;
}
