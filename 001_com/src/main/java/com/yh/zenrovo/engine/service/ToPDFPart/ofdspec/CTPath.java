/*
 * JAXB binding of an OFD path object. It adds stroke and fill flags, a fill rule, colours and the
 * abbreviated path data to the common graphic-unit attributes.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A path; AbbreviatedData holds the operators M L B Q A C with their coordinates
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
public class CTPath extends CTGraphicUnit {

	@XmlAttribute(name = "Stroke")
	private Boolean Stroke;

	@XmlAttribute(name = "Fill")
	private Boolean Fill;

	@XmlAttribute(name = "Rule")
	private String Rule;

	@XmlElement(name = "StrokeColor")
	private CTColor StrokeColor;

	@XmlElement(name = "FillColor")
	private CTColor FillColor;

	/**
	 * Kept as the raw operator string.
	 */
	@XmlElement(name = "AbbreviatedData")
	private String AbbreviatedData;

	/**
	 * A path strokes unless Stroke is false and fills only when Fill is true, so a path with
	 * neither flag is drawn outline-only.
	 */
	public boolean isStroke() {
		return Stroke == null || Stroke;
	}

	public boolean isFill() {
		return Fill != null && Fill;
	}
}
