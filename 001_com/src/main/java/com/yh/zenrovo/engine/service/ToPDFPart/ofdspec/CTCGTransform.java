package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * Maps characters of a TextCode to glyph IDs of the font
 */
@Data
public class CTCGTransform {

	/**
	 * All four fields stay null when absent; no defaults are applied here.
	 */
	@XmlAttribute(name = "CodePosition")
	private Integer CodePosition;

	@XmlAttribute(name = "CodeCount")
	private Integer CodeCount;

	@XmlAttribute(name = "GlyphCount")
	private Integer GlyphCount;

	/**
	 * Kept as unparsed text.
	 */
	@XmlElement(name = "Glyphs")
	private String Glyphs;
}
