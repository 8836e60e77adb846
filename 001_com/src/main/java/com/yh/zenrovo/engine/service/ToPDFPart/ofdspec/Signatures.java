/*
 * JAXB model of a document's signature list: MaxSignId and one entry per signature, each pointing
 * to that signature's own file.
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
 * Signatures.xml: the list of signatures of a document
 */
@Data
@XmlRootElement(name = "Signatures")
public class Signatures {

	/**
	 * Read as text, not parsed as a number.
	 */
	@XmlElement(name = "MaxSignId")
	private String MaxSignId;

	/**
	 * This is the nested entry class, which shadows the top-level Signature inside this class.
	 */
	@XmlElement(name = "Signature")
	private List<Signature> Signature = new ArrayList<>();

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * One entry; Type is "Seal" or "Sign", BaseLoc the location of its Signature.xml
	 */
	@Data
	@XmlType(name = "")
	public static class Signature {

		/**
		 * ID is a String here, unlike the Long IDs of pages and resources.
		 */
		@XmlAttribute(name = "ID")
		private String ID;

		@XmlAttribute(name = "Type")
		private String Type;

		@XmlAttribute(name = "BaseLoc")
		private String BaseLoc;

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
