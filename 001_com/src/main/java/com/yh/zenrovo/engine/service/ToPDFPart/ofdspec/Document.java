/*
 * JAXB binding of Document.xml, the root of one document. CommonData gathers the page area,
 * resource file locations, template pages and MaxUnitID, alongside Pages and Outlines.
 * Annotations, attachments, custom tags and extensions are held only as location strings.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * Document.xml. Permissions, Actions, VPreferences and Bookmarks are kept in "any".
 */
@Data
@XmlRootElement(name = "Document")
public class Document {

	@XmlElement(name = "CommonData")
	private CommonData CommonData;

	@XmlElement(name = "Pages")
	private Pages Pages;

	@XmlElement(name = "Outlines")
	private Outlines Outlines;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * Holds a location string, not parsed annotations.
	 */
	@XmlElement(name = "Annotations")
	private String Annotations;

	@XmlElement(name = "Attachments")
	private String Attachments;

	@XmlElement(name = "CustomTags")
	private String CustomTags;

	@XmlElement(name = "Extensions")
	private String Extensions;

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	@Data
	public static class CommonData {

		@XmlElement(name = "MaxUnitID")
		private Long MaxUnitID;

		@XmlElement(name = "PageArea")
		private CTPageArea PageArea;

		/**
		 * These lists can hold several entries; each is one file location, kept in document order.
		 */
		@XmlElement(name = "PublicRes")
		private List<String> PublicRes = new ArrayList<>();

		@XmlElement(name = "DocumentRes")
		private List<String> DocumentRes = new ArrayList<>();

		@XmlElement(name = "TemplatePage")
		private List<TemplatePage> TemplatePage = new ArrayList<>();

		@XmlElement(name = "DefaultCS")
		private Long DefaultCS;

		/**
		 * Unlisted CommonData children are kept here instead of being dropped.
		 */
		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
