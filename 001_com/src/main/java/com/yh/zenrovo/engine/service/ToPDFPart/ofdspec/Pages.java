package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.namespace.QName;

import lombok.Data;

/**
 * The page list of Document.xml, in reading order
 */
@Data
public class Pages {

	/**
	 * Page entries in document order; the list order is the page order that is written back.
	 */
	@XmlElement(name = "Page")
	private List<Page> Page = new ArrayList<>();

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * A page entry: its ID and the location of its Content.xml
	 */
	@Data
	@XmlType(name = "")
	public static class Page {

		@XmlAttribute(name = "ID")
		private Long ID;

		@XmlAttribute(name = "BaseLoc")
		private String BaseLoc;

		/**
		 * Page attributes the model does not name, written back unchanged.
		 */
		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
