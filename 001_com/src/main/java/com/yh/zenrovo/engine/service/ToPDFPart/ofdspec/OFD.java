/*
 * JAXB binding of OFD.xml, the entry of the package, which lists one DocBody per document. Each
 * DocBody points by path string to its document root and its signatures file. Unknown elements and
 * attributes are kept in any and otherAttributes.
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

/**
 * OFD.xml, the entry of the package
 */
@Data
@XmlRootElement(name = "OFD")
public class OFD {

	@XmlAttribute(name = "Version")
	private String Version;

	@XmlAttribute(name = "DocType")
	private String DocType;

	/**
	 * A package may hold several documents, so this list keeps them in document order and stays
	 * empty if none are present.
	 */
	@XmlElement(name = "DocBody")
	private List<DocBody> DocBody = new ArrayList<>();

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	/**
	 * One document of the package. DocInfo and Versions are kept in "any".
	 */
	@Data
	public static class DocBody {

		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		/**
		 * A location string, not a parsed Document.
		 */
		@XmlElement(name = "DocRoot")
		private String DocRoot;

		/**
		 * Null when the document has no Signatures element.
		 */
		@XmlElement(name = "Signatures")
		private String Signatures;

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
