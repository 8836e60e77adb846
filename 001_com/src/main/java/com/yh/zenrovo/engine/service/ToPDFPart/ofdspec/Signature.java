/*
 * JAXB model of one signature's file. SignedInfo holds the provider, the signature method and
 * time, the References with the digests of covered files, the stamp positions and the seal
 * location. SignedValue holds the signature value as text.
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
 * Signature.xml of one signature
 */
@Data
@XmlRootElement(name = "Signature")
public class Signature {

	@XmlElement(name = "SignedInfo")
	private SignedInfo SignedInfo;

	/**
	 * Plain element text, not decoded here.
	 */
	@XmlElement(name = "SignedValue")
	private String SignedValue;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * Parameters are kept in "any".
	 */
	@Data
	public static class SignedInfo {

		@XmlElement(name = "Provider")
		private Provider Provider;

		@XmlElement(name = "SignatureMethod")
		private String SignatureMethod;

		/**
		 * Kept as text; no date parsing happens here.
		 */
		@XmlElement(name = "SignatureDateTime")
		private String SignatureDateTime;

		@XmlElement(name = "References")
		private References References;

		/**
		 * One entry per stamp position, empty when the file names none.
		 */
		@XmlElement(name = "StampAnnot")
		private List<StampAnnot> StampAnnot = new ArrayList<>();

		@XmlElement(name = "Seal")
		private Seal Seal;

		@XmlAnyElement
		private List<Object> any = new ArrayList<>();

		@Data
		public static class Provider {

			@XmlAttribute(name = "ProviderName")
			private String ProviderName;

			@XmlAttribute(name = "Version")
			private String Version;

			@XmlAttribute(name = "Company")
			private String Company;

			@XmlAnyAttribute
			private Map<QName, String> otherAttributes = new HashMap<>();
		}

		@Data
		public static class Seal {

			/**
			 * BaseLoc is a child element here, not an attribute as in the other classes.
			 */
			@XmlElement(name = "BaseLoc")
			private String BaseLoc;
		}
	}
}
