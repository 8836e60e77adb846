/*
 * JAXB base class for the attributes shared by path, text, image and composite objects. Geometry
 * values such as Boundary, CTM and DashPattern stay raw strings. Hand-written getters for
 * LineWidth, DashOffset and Alpha turn absent attributes into defaults and return primitives.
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
 * Attributes common to all graphic units; lengths in mm. Actions are kept in "any".
 */
@Data
public class CTGraphicUnit {

	/**
	 * Unparsed "x y w h" string.
	 */
	@XmlAttribute(name = "Boundary")
	private String Boundary;

	@XmlAttribute(name = "Name")
	private String Name;

	@XmlAttribute(name = "Visible")
	private Boolean Visible;

	@XmlAttribute(name = "CTM")
	private String CTM;

	@XmlAttribute(name = "DrawParam")
	private Long DrawParam;

	@XmlAttribute(name = "LineWidth")
	private Double LineWidth;

	@XmlAttribute(name = "Cap")
	private String Cap;

	@XmlAttribute(name = "Join")
	private String Join;

	@XmlAttribute(name = "MiterLimit")
	private Double MiterLimit;

	@XmlAttribute(name = "DashOffset")
	private Double DashOffset;

	@XmlAttribute(name = "DashPattern")
	private String DashPattern;

	@XmlAttribute(name = "Alpha")
	private Integer Alpha;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * Null when the element has no Clips child. Otherwise it holds the clips in document order.
	 */
	@XmlElement(name = "Clips")
	private Clips Clips;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	/**
	 * @return the line width, 0.353 when absent (the schema default)
	 */
	public double getLineWidth() {
		// Because this method exists, Lombok generates no getter of its own for LineWidth, and
		// callers get a primitive double, never null.
		return LineWidth == null ? 0.353 : LineWidth;
	}

	public double getDashOffset() {
		// An absent DashOffset reads as 0, the same as an explicit zero.
		return DashOffset == null ? 0 : DashOffset;
	}

	/**
	 * @return the alpha 0-255, 255 when absent (the schema default)
	 */
	public int getAlpha() {
		return Alpha == null ? 255 : Alpha;
	}

	@Data
	public static class Clips {

		/**
		 * Each Clip is a full CTClip, which may hold several areas.
		 */
		@XmlElement(name = "Clip")
		private List<CTClip> Clip = new ArrayList<>();
	}
}
