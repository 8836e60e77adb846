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
 * The files a signature covers, each with its digest
 */
@Data
public class References {

	@XmlAttribute(name = "CheckMethod")
	private String CheckMethod;

	@XmlElement(name = "Reference")
	private List<Reference> Reference = new ArrayList<>();

	/**
	 * @return the digest method, "MD5" when absent (the schema default)
	 */
	public String getCheckMethod() {
		// The field itself stays null, and FIELD access marshals the field rather than this
		// getter, so writing back adds no CheckMethod attribute.
		return CheckMethod == null ? "MD5" : CheckMethod;
	}

	@Data
	public static class Reference {

		@XmlAttribute(name = "FileRef")
		private String FileRef;

		@XmlElement(name = "CheckValue")
		private String CheckValue;

		@XmlAnyAttribute
		private Map<QName, String> otherAttributes = new HashMap<>();
	}
}
