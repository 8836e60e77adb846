/*
 * JAXB model of a resource file with root element Res, which PublicRes also extends. The resource
 * lists are read into one mixed children list. Each list class wraps entries that carry a Long ID,
 * named attributes for the fields used here, and catch-all lists for the rest. Locations such as
 * FontFile and MediaFile are element text relative to BaseLoc.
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * A resource file; children are the resource lists in document order. Resource files are
 * relative to BaseLoc.
 */
@Data
@XmlRootElement(name = "Res")
public class Res {

	@XmlAttribute(name = "BaseLoc")
	private String BaseLoc;

	/**
	 * One list holds all five kinds in file order, so writing keeps that order, and callers pick
	 * out a kind with instanceof. Two Fonts elements give two Fonts objects here, not one merged
	 * list.
	 */
	@XmlElements({ @XmlElement(name = "ColorSpaces", type = ColorSpaces.class),
			@XmlElement(name = "DrawParams", type = DrawParams.class),
			@XmlElement(name = "Fonts", type = Fonts.class),
			@XmlElement(name = "MultiMedias", type = MultiMedias.class),
			@XmlElement(name = "CompositeGraphicUnits", type = CompositeGraphicUnits.class) })
	private List<Object> children = new ArrayList<>();

	/**
	 * Unnamed children are held as DOM elements, since lax is not set.
	 */
	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	@Data
	public static class ColorSpaces {

		/**
		 * Empty by default, so a ColorSpaces element with no entries gives an empty list.
		 */
		@XmlElement(name = "ColorSpace")
		private List<ColorSpace> ColorSpace = new ArrayList<>();

		/**
		 * Type, BitsPerComponent, Profile and Palette are kept as they are.
		 */
		@Data
		public static class ColorSpace {

			@XmlAttribute(name = "ID")
			private Long ID;

			@XmlAnyElement
			private List<Object> any = new ArrayList<>();

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}
	}

	@Data
	public static class DrawParams {

		@XmlElement(name = "DrawParam")
		private List<DrawParam> DrawParam = new ArrayList<>();

		@Data
		public static class DrawParam {

			@XmlAttribute(name = "ID")
			private Long ID;

			@XmlAttribute(name = "Relative")
			private Long Relative;

			/**
			 * Boxed numbers stay null when the attribute is absent, so check before unboxing; the
			 * same holds for Relative, DashOffset and MiterLimit.
			 */
			@XmlAttribute(name = "LineWidth")
			private Double LineWidth;

			@XmlAttribute(name = "Join")
			private String Join;

			@XmlAttribute(name = "Cap")
			private String Cap;

			@XmlAttribute(name = "DashOffset")
			private Double DashOffset;

			/**
			 * Raw attribute text; splitting it into numbers is left to the reader.
			 */
			@XmlAttribute(name = "DashPattern")
			private String DashPattern;

			@XmlAttribute(name = "MiterLimit")
			private Double MiterLimit;

			/**
			 * Null when the element is absent; the same holds for StrokeColor.
			 */
			@XmlElement(name = "FillColor")
			private CTColor FillColor;

			@XmlElement(name = "StrokeColor")
			private CTColor StrokeColor;

			@XmlAnyElement
			private List<Object> any = new ArrayList<>();

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}
	}

	@Data
	public static class Fonts {

		@XmlElement(name = "Font")
		private List<Font> Font = new ArrayList<>();

		/**
		 * Charset, Italic, Bold, Serif and FixedWidth are kept in otherAttributes.
		 */
		@Data
		public static class Font {

			@XmlAttribute(name = "ID")
			private Long ID;

			@XmlAttribute(name = "FontName")
			private String FontName;

			@XmlAttribute(name = "FamilyName")
			private String FamilyName;

			/**
			 * Element text rather than an attribute; per the class comment it is relative to
			 * BaseLoc.
			 */
			@XmlElement(name = "FontFile")
			private String FontFile;

			@XmlAnyElement
			private List<Object> any = new ArrayList<>();

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}
	}

	@Data
	public static class MultiMedias {

		@XmlElement(name = "MultiMedia")
		private List<MultiMedia> MultiMedia = new ArrayList<>();

		@Data
		public static class MultiMedia {

			@XmlAttribute(name = "ID")
			private Long ID;

			@XmlAttribute(name = "Type")
			private String Type;

			@XmlAttribute(name = "Format")
			private String Format;

			/**
			 * Like FontFile, this is element text relative to BaseLoc.
			 */
			@XmlElement(name = "MediaFile")
			private String MediaFile;

			@XmlAnyElement
			private List<Object> any = new ArrayList<>();

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}
	}

	@Data
	public static class CompositeGraphicUnits {

		@XmlElement(name = "CompositeGraphicUnit")
		private List<CompositeGraphicUnit> CompositeGraphicUnit = new ArrayList<>();

		/**
		 * Width, Height, Thumbnail, Substitution and Content are kept as they are.
		 */
		@Data
		public static class CompositeGraphicUnit {

			@XmlAttribute(name = "ID")
			private Long ID;

			@XmlAnyElement
			private List<Object> any = new ArrayList<>();

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}
	}
}
