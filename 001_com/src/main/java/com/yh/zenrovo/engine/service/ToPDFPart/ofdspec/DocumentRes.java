package com.yh.zenrovo.engine.service.ToPDFPart.ofdspec;

import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;
import lombok.EqualsAndHashCode;
import lombok.ToString;

/**
 * DocumentRes.xml; its root element is "Res" like {@link Res}
 */
@Data
@EqualsAndHashCode(callSuper = true)
@ToString(callSuper = true)
@XmlRootElement(name = "Res")
public class DocumentRes extends Res {
}
