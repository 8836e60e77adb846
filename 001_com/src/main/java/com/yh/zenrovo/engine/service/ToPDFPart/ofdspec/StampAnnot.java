package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * The appearance position of a seal on a page (boxes in mm)
 */
@Data
public class StampAnnot {

	@XmlAttribute(name = "ID")
	private String ID;

	/**
	 * A page ID as in Pages.Page, not a page index.
	 */
	@XmlAttribute(name = "PageRef")
	private Long PageRef;

	/**
	 * Boundary and Clip stay as attribute text; Clip is null when absent.
	 */
	@XmlAttribute(name = "Boundary")
	private String Boundary;

	@XmlAttribute(name = "Clip")
	private String Clip;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();
}
