package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * The outline (bookmark tree) of a document
 */
@Data
public class Outlines {

	/**
	 * Top-level entries only; each entry holds its own children.
	 */
	@XmlElement(name = "OutlineElem")
	private List<CTOutlineElem> OutlineElem = new ArrayList<>();
}
