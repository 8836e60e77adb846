/*
 * Binds a File element: title, format, page size, unit, resolution, compression and index come
 * from attributes, while FileLoc is read from a child element. The numeric fields are primitives,
 * so JAXB leaves them at zero when their attribute is absent.
 */
package com.yh.zenrovo.xml;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import lombok.Data;

/**
 * File 标签转换模型
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "File")
public class FileInfo implements Serializable {

	@XmlAttribute(name = "Title")
	private String Title;

	@XmlAttribute(name = "Format")
	private String Format;

	/**
	 * Parsed as a float, so an attribute value of 300 is stored as 300.0.
	 */
	@XmlAttribute(name = "ImageDPI")
	private float ImageDPI;

	@XmlElement(name = "FileLoc")
	private String FileLoc;

	@XmlAttribute(name = "PageWidth")
	private float PageWidth;

	@XmlAttribute(name = "PageHeight")
	private float PageHeight;

	@XmlAttribute(name = "Unit")
	private String Unit;

	@XmlAttribute(name = "CompressionRatio")
	private float CompressionRatio;

	@XmlAttribute(name = "Index")
	private int Index;

	/**
	 * Replaces Lombok's toString, so the printed floats take Java's form, for example 300.0.
	 */
	@Override
	public String toString() {
		return "File(Title=" + getTitle() + ", Format=" + getFormat() + ", ImageDPI=" + getImageDPI() + ", FileLoc="
				+ getFileLoc() + ", PageWidth=" + getPageWidth() + ", PageHeight=" + getPageHeight() + ", unit="
				+ getUnit() + ", CompressionRatio=" + getCompressionRatio() + ", Index=" + getIndex() + ")";
	}

}
