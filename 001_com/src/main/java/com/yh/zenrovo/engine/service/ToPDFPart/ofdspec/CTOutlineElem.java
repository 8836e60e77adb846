/*
 * JAXB binding of one outline entry. Entries nest through their own OutlineElem list to form the
 * bookmark tree, and each carries a title, optional count and expanded state, and its actions.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * An outline entry with its actions and child entries
 */
@Data
public class CTOutlineElem {

	@XmlAttribute(name = "Title")
	private String Title;

	@XmlAttribute(name = "Count")
	private Integer Count;

	@XmlAttribute(name = "Expanded")
	private Boolean Expanded;

	/**
	 * Null when the entry has no Actions element.
	 */
	@XmlElement(name = "Actions")
	private Actions Actions;

	/**
	 * Empty for a leaf entry. The depth of the tree follows the XML nesting.
	 */
	@XmlElement(name = "OutlineElem")
	private List<CTOutlineElem> OutlineElem = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	@Data
	public static class Actions {

		@XmlElement(name = "Action")
		private List<CTAction> Action = new ArrayList<>();
	}
}
