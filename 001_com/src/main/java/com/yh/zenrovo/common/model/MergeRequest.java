/*
 * Binds the Merge element: the SingleDocument attribute, which is false when absent, and repeated
 * File children as a list of FileInfo. Because the list has no initializer, it stays null when no
 * File element is given.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import com.yh.zenrovo.xml.FileInfo;
import lombok.Data;

/**
 * Merge 标签：合并文档
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class MergeRequest implements Serializable {

    /** 为 true 时每个文件作为包内的一个新文档，否则其页面并入第一个文档 */
    @XmlAttribute(name = "SingleDocument")
    private boolean singleDocument;

    @XmlElement(name = "File")
    private List<FileInfo> file;
}
