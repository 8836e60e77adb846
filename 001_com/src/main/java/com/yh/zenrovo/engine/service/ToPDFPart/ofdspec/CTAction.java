package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

import lombok.Data;

/**
 * An action; Region, URI, GotoA, Sound and Movie are kept in "any"
 */
@Data
public class CTAction {

	@XmlAttribute(name = "Event")
	private String Event;

	@XmlAnyElement
	private List<Object> any = new ArrayList<>();

	/**
	 * Only Goto is mapped. Every other action child stays raw in any, so Goto is null for those.
	 */
	@XmlElement(name = "Goto")
	private Goto Goto;

	/**
	 * Go to a destination; a Bookmark target is kept in "any"
	 */
	@Data
	public static class Goto {

		@XmlElement(name = "Dest")
		private CTDest Dest;

		@XmlAnyElement
		private List<Object> any = new ArrayList<>();
	}
}
