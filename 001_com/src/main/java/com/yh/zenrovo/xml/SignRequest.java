/*
 * JAXB binding that groups the optional parts of a signing request: a digital signature, a seal
 * with its position, removal options and verification parameters. Any part absent from the XML
 * stays null.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * SignRequest 标签转换模型：签章、删除签章、验证与查询签章的请求
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "SignRequest")
public class SignRequest implements Serializable {

	@XmlElement(name = "SignatureElement")
	private SignatureElement signatureElement;

	@XmlElement(name = "SealElement")
	private SealElement sealElement;

	@XmlElement(name = "SignOptions")
	private SignOptions signOptions;

	@XmlElement(name = "CheckParams")
	private CheckParams checkParams;

}
