/*
 * JAXB binding of an OFD colour whose components live in one space-separated Value string. The
 * int-array constructor builds that string, and getAlpha turns an absent alpha into opaque.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAnyAttribute;
import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.namespace.QName;

import lombok.Data;
import lombok.NoArgsConstructor;

/**
 * A colour; Value holds the components separated by spaces. Shadings and patterns are kept in
 * "any".
 */
@Data
@NoArgsConstructor
public class CTColor {

	@XmlAttribute(name = "Value")
	private String Value;

	@XmlAttribute(name = "Index")
	private Integer Index;

	@XmlAttribute(name = "ColorSpace")
	private Long ColorSpace;

	@XmlAttribute(name = "Alpha")
	private Integer Alpha;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	@XmlAnyAttribute
	private Map<QName, String> otherAttributes = new HashMap<>();

	/**
	 * @param rgb the components, e.g. {255, 0, 0}
	 */
	public CTColor(int[] rgb) {
		StringBuilder value = new StringBuilder();
		for (int c : rgb) {
			// A separator goes before every component except the first, so {255, 0, 0} becomes
			// "255 0 0". An empty array gives an empty Value.
			value.append(value.length() == 0 ? "" : " ").append(c);
		}
		this.Value = value.toString();
	}

	public int getAlpha() {
		// Returns 255 for an absent Alpha, so absence cannot be told apart from an explicit 255
		// through this getter.
		return Alpha == null ? 255 : Alpha;
	}
}
