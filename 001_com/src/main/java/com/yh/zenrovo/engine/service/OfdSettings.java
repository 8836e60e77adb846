/*
 * JAXB model of a Settings element whose Metadata child names a metadata file in its File
 * attribute. toPath turns that attribute into a Path, and its result can be passed to loadXml,
 * which reads the file and returns its root element.
 */
package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.util.DocumentUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.dom4j.Element;

import lombok.Data;

/**
 * Settings 标签转换模型：OFD转PDF的设置，目前只有元数据文件
 * <p>
 * 元数据文件是一个 XML，根元素下的 Title、Author、Subject、CreationDate、ModDate、Creator、Keywords 写入 PDF 文档信息。
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "Settings")
public class OfdSettings implements Serializable {

	@XmlElement(name = "Metadata")
	private Metadata metadata;

	/**
	 * 元数据文件位置，相对路径按服务的工作目录解析
	 */
	public Path toPath(String file) {
		// Paths.get does not check that the file exists. A missing file first fails in loadXml
		// with an IOException.
		return Paths.get(file);
	}

	/**
	 * 读取 XML 文件，返回根元素
	 */
	public Element loadXml(Path path) throws IOException {
		// try-with-resources closes the stream even when parsing throws.
		try (InputStream in = Files.newInputStream(path)) {
			return DocumentUtil.parseXml(in);
		}
	}

	/**
	 * Metadata 标签：File 属性为元数据文件
	 */
	@Data
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class Metadata implements Serializable {

		@XmlAttribute(name = "File")
		private String file;
	}
}
