package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * Page area; boxes are "x y w h" in mm. Rotate is an extension attribute, not part of the OFD
 * schema.
 */
@Data
public class CTPageArea {

	@XmlElement(name = "PhysicalBox")
	private String PhysicalBox;

	@XmlElement(name = "ApplicationBox")
	private String ApplicationBox;

	@XmlElement(name = "ContentBox")
	private String ContentBox;

	@XmlElement(name = "BleedBox")
	private String BleedBox;

	/**
	 * Kept as raw text and not parsed; null when absent.
	 */
	@XmlAttribute(name = "Rotate")
	private String Rotate;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();
}
