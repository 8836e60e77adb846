package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlValue;

import lombok.Data;

/**
 * A run of text; X, Y in mm, DeltaX/DeltaY may hold "g n v" runs
 */
@Data
public class TextCode {

	@XmlAttribute(name = "X")
	private Double X;

	@XmlAttribute(name = "Y")
	private Double Y;

	@XmlAttribute(name = "DeltaX")
	private String DeltaX;

	@XmlAttribute(name = "DeltaY")
	private String DeltaY;

	/**
	 * The text characters; DeltaX and DeltaY are kept unparsed beside them.
	 */
	@XmlValue
	private String value;
}
