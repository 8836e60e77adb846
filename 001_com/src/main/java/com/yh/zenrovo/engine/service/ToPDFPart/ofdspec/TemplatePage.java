/*
 * JAXB model of one template page entry: its ID, Name, ZOrder and BaseLoc, with other attributes
 * kept aside.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * A template page declared in CommonData
 */
@Data
public class TemplatePage {

	@XmlAttribute(name = "ID")
	private Long ID;

	@XmlAttribute(name = "Name")
	private String Name;

	/**
	 * ZOrder is raw text, not an enum.
	 */
	@XmlAttribute(name = "ZOrder")
	private String ZOrder;

	@XmlAttribute(name = "BaseLoc")
	private String BaseLoc;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();
}
