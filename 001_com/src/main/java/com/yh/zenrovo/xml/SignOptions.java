/*
 * JAXB binding of two boolean attributes that choose whether to remove the seal or the whole
 * signature.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SignOptions 标签转换模型：删除印章或整个签名
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SignOptions")
public class SignOptions implements Serializable {

	/**
	 * Primitive boolean, so an omitted RemoveSeal attribute reads as false.
	 */
	@XmlAttribute(name = "RemoveSeal")
	private boolean removeSeal;

	/**
	 * An omitted attribute also reads as false here.
	 */
	@XmlAttribute(name = "RemoveSignature")
	private boolean removeSignature;

}
