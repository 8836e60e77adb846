/*
 * JAXB binding of a page block. Text, path, image, composite and nested block objects are
 * unmarshalled into one mixed children list, so their order matches the document. The nested
 * classes add IDs and per-type attributes on top of CTGraphicUnit or CTPath. PageBlock extends
 * CTPageBlock itself, so blocks nest recursively.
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
import javax.xml.bind.annotation.XmlElements;
import javax.xml.namespace.QName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * A block of graphic units; children keep their document order
 */
@Data
public class CTPageBlock {

	/**
	 * The XML element name chooses the Java class, so consumers distinguish children with
	 * instanceof. Elements not listed here go to any instead.
	 */
	@XmlElements({ @XmlElement(name = "TextObject", type = TextObject.class),
			@XmlElement(name = "PathObject", type = PathObject.class),
			@XmlElement(name = "ImageObject", type = ImageObject.class),
			@XmlElement(name = "CompositeObject", type = CompositeObject.class),
			@XmlElement(name = "PageBlock", type = PageBlock.class) })
	private List<Object> children = new ArrayList<>();

	/**
	 * Catches unlisted child elements so they survive unmarshalling.
	 */
	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	/**
	 * Type and Subtype are extension attributes that mark generated paths (e.g. "RectMask").
	 */
	@Data
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static class PathObject extends CTPath {

		/**
		 * Each object type declares its own ID because CTGraphicUnit has none.
		 */
		@XmlAttribute(name = "ID")
		private Long ID;

		@XmlAttribute(name = "Type")
		private String Type;

		@XmlAttribute(name = "Subtype")
		private String Subtype;
	}

	/**
	 * Text; children are CTCGTransform and TextCode in document order
	 */
	@Data
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static class TextObject extends CTGraphicUnit {

		@XmlAttribute(name = "ID")
		private Long ID;

		@XmlAttribute(name = "Font")
		private Long Font;

		@XmlAttribute(name = "Size")
		private Double Size;

		@XmlAttribute(name = "Stroke")
		private Boolean Stroke;

		@XmlAttribute(name = "Fill")
		private Boolean Fill;

		@XmlAttribute(name = "HScale")
		private Double HScale;

		@XmlAttribute(name = "ReadDirection")
		private Integer ReadDirection;

		@XmlAttribute(name = "CharDirection")
		private Integer CharDirection;

		@XmlAttribute(name = "Weight")
		private Integer Weight;

		@XmlAttribute(name = "Italic")
		private Boolean Italic;

		@XmlElement(name = "FillColor")
		private CTColor FillColor;

		@XmlElement(name = "StrokeColor")
		private CTColor StrokeColor;

		/**
		 * CGTransform and TextCode entries share one list, so their relative order from the XML is
		 * kept.
		 */
		@XmlElements({ @XmlElement(name = "CGTransform", type = CTCGTransform.class),
				@XmlElement(name = "TextCode", type = TextCode.class) })
		private List<Object> children = new ArrayList<>();

		/**
		 * An absent Size reads as 0, the same as an explicit zero.
		 */
		public double getSize() {
			return Size == null ? 0 : Size;
		}

		/**
		 * Text strokes only when Stroke is true and fills unless Fill is false, the reverse of
		 * CTPath. Lombok still generates getStroke and getFill, which return the raw Boolean and
		 * may be null.
		 */
		public boolean isStroke() {
			return Stroke != null && Stroke;
		}

		public boolean isFill() {
			return Fill == null || Fill;
		}

		/**
		 * An absent HScale reads as 1.0, meaning no horizontal scaling.
		 */
		public double getHScale() {
			return HScale == null ? 1.0 : HScale;
		}

		/**
		 * An absent Weight reads as 400.
		 */
		public int getWeight() {
			return Weight == null ? 400 : Weight;
		}

		public boolean isItalic() {
			return Italic != null && Italic;
		}
	}

	@Data
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static class ImageObject extends CTGraphicUnit {

		@XmlAttribute(name = "ID")
		private Long ID;

		/**
		 * Kept as a raw ID with no lookup done here.
		 */
		@XmlAttribute(name = "ResourceID")
		private Long ResourceID;

		@XmlAttribute(name = "Substitution")
		private Long Substitution;

		@XmlAttribute(name = "ImageMask")
		private Long ImageMask;
	}

	@Data
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static class CompositeObject extends CTGraphicUnit {

		@XmlAttribute(name = "ID")
		private Long ID;

		@XmlAttribute(name = "ResourceID")
		private Long ResourceID;
	}

	/**
	 * As a CTPageBlock subclass, a nested block has its own children list, which gives the
	 * recursion.
	 */
	@Data
	@EqualsAndHashCode(callSuper = true)
	@ToString(callSuper = true)
	public static class PageBlock extends CTPageBlock {

		@XmlAttribute(name = "ID")
		private Long ID;
	}
}
