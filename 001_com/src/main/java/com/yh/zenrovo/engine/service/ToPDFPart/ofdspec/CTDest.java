/*
 * JAXB binding of a destination inside the document: a type, the target page ID, and optional edge
 * coordinates and zoom. All fields are nullable wrappers, so absent attributes stay null.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlAttribute;

import lombok.Data;

/**
 * A destination in the document
 */
@Data
public class CTDest {

	@XmlAttribute(name = "Type")
	private String Type;

	@XmlAttribute(name = "PageID")
	private Long PageID;

	@XmlAttribute(name = "Left")
	private Double Left;

	@XmlAttribute(name = "Top")
	private Double Top;

	@XmlAttribute(name = "Right")
	private Double Right;

	@XmlAttribute(name = "Bottom")
	private Double Bottom;

	@XmlAttribute(name = "Zoom")
	private Double Zoom;
}
