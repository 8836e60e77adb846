package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * Certificate 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Certificate")
public class Certificate implements Serializable {

	/**
	 * Base64 编码的印章数据（.esl）；为空时使用签章组件自带的印章
	 */
	@XmlElement(name = "Content")
	private String content;

}
