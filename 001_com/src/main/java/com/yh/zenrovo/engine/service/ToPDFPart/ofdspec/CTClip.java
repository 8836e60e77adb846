/*
 * JAXB binding of an OFD clip as a list of areas. Each area carries its own path, drawing
 * parameter and transform, and unknown elements and attributes are kept.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * A clip region made of areas
 */
@Data
public class CTClip {

	/**
	 * Empty, not null, when the XML has no Area children, because the field starts as an empty
	 * list.
	 */
	@XmlElement(name = "Area")
	private List<Area> Area = new ArrayList<>();

	/**
	 * A clip area; a Text area is kept in "any"
	 */
	@Data
	public static class Area {

		@XmlAttribute(name = "DrawParam")
		private Long DrawParam;

		/**
		 * Kept as the raw attribute string, not parsed into a matrix.
		 */
		@XmlAttribute(name = "CTM")
		private String CTM;

		@XmlElement(name = "Path")
		private CTPath Path;

		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
