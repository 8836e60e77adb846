/*
 * JAXB binding of an annotations index that lists, for each page, where its annotation file is.
 * getPageByPageID finds one page's entry by a linear search.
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
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * Annotations.xml: the annotation file of each annotated page
 */
@Data
@XmlRootElement(name = "Annotations")
public class Annotations {

	@XmlElement(name = "Page")
	private List<Page> Page = new ArrayList<>();

	/**
	 * Unrecognised child elements are collected here instead of being dropped during
	 * unmarshalling.
	 */
	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * @return the entry of the page with this ID, or null
	 */
	public Page getPageByPageID(long pageID) {
		for (Page page : Page) {
			// The null check is needed because comparing a null Long with the long argument
			// unboxes it and throws NullPointerException. If IDs repeat, the first matching entry
			// wins.
			if (page.getPageID() != null && page.getPageID() == pageID) {
				return page;
			}
		}
		return null;
	}

	@Data
	@XmlType(name = "")
	public static class Page {

		@XmlAttribute(name = "PageID")
		private Long PageID;

		@XmlElement(name = "FileLoc")
		private String FileLoc;

		/**
		 * Any attribute other than PageID is kept in this map.
		 */
		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
