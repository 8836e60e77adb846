/*
 * JAXB model of one page's annotation file: a list of Annot entries, each with ID, Type and
 * Subtype, an optional Appearance that reuses the CTPageBlock content model and adds a Boundary,
 * and catch-all lists for unnamed children and attributes.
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
 * The annotation file of one page
 */
@Data
@XmlRootElement(name = "PageAnnot")
public class PageAnnot {

	/**
	 * Starts empty, so a file without Annot elements reads as an empty list, not null.
	 */
	@XmlElement(name = "Annot")
	private List<Annot> Annot = new ArrayList<>();

	/**
	 * An annotation; Remark and Parameters are kept in "any", Creator, LastModDate and the flags
	 * in otherAttributes.
	 */
	@Data
	public static class Annot {

		@XmlAttribute(name = "ID")
		private Long ID;

		@XmlAttribute(name = "Type")
		private String Type;

		@XmlAttribute(name = "Subtype")
		private String Subtype;

		/**
		 * Unnamed children such as Remark arrive as DOM elements, because lax is not set.
		 */
		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		@XmlElement(name = "Appearance")
		private Appearance Appearance;

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();

		@Data
		@EqualsAndHashCode(callSuper = true)
		@ToString(callSuper = true)
		public static class Appearance extends CTPageBlock {

			@XmlAttribute(name = "Boundary")
			private String Boundary;
		}
	}
}
