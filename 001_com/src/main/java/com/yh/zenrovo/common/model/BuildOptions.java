/*
 * Binds the BuildOptions XML element through its fields (FIELD access), so the names in the
 * annotations, not the getters, decide the mapping. Each child element is optional and maps to one
 * request object. An absent element leaves its field null, so callers must check before use.
 */
package com.yh.zenrovo.common.model;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import lombok.Data;

/**
 * BuildOptions 标签：OFD 编辑操作，按此顺序执行
 */
@Data
@XmlAccessorType(XmlAccessType.FIELD)
public class BuildOptions implements Serializable {

    @XmlElement(name = "RemovePages")
    private RemovePagesRequest removePages;

    @XmlElement(name = "Templates")
    private TemplateRequest templates;

    @XmlElement(name = "Rotation")
    private RotateRequest rotation;

    @XmlElement(name = "PageRange")
    private PageRange pageRange;

    @XmlElement(name = "RectMasks")
    private RectMaskRequest rectMasks;

    @XmlElement(name = "Swap")
    private SwapRequest swap;

    @XmlElement(name = "Merge")
    private MergeRequest merge;

    @XmlElement(name = "Extract")
    private ExtractRequest extract;
}
