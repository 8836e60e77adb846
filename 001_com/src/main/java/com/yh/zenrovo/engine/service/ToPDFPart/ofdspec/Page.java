/*
 * JAXB binding of the Content.xml of a page or template page. It holds template references with
 * their ZOrder, page resource locations, an optional page area and layered content. Each Layer is
 * a CTPageBlock, so its children list carries the graphic objects in order, and the layers also
 * keep document order.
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
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * Content.xml of a page or of a template page. Actions are kept in "any".
 */
@Data
@XmlRootElement(name = "Page")
public class Page {

	/**
	 * A page may use several templates, each with its own ZOrder.
	 */
	@XmlElement(name = "Template")
	private List<Template> Template = new ArrayList<>();

	@XmlElement(name = "PageRes")
	private List<String> PageRes = new ArrayList<>();

	/**
	 * Null when the page declares no Area of its own.
	 */
	@XmlElement(name = "Area")
	private CTPageArea Area;

	/**
	 * Null when the page has no Content element.
	 */
	@XmlElement(name = "Content")
	private Content Content;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	/**
	 * Reference to a template page
	 */
	@Data
	public static class Template {

		@XmlAttribute(name = "TemplateID")
		private Long TemplateID;

		@XmlAttribute(name = "ZOrder")
		private String ZOrder;

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();

		/**
		 * @return the ZOrder, "Background" when absent (the schema default)
		 */
		public String getZOrder() {
			// Lombok skips its own getter because this one exists, so a caller cannot tell an
			// absent ZOrder from an explicit Background.
			return ZOrder == null ? "Background" : ZOrder;
		}
	}

	@Data
	public static class Content {

		@XmlElement(name = "Layer")
		private List<Layer> Layer = new ArrayList<>();

		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();

		@Data
		@EqualsAndHashCode(callSuper = true)
		@ToString(callSuper = true)
		public static class Layer extends CTPageBlock {

			@XmlAttribute(name = "Type")
			private String Type;

			/**
			 * Kept as a raw Long with no lookup done here.
			 */
			@XmlAttribute(name = "DrawParam")
			private Long DrawParam;

			@XmlAttribute(name = "ID")
			private Long ID;
		}
	}
}
