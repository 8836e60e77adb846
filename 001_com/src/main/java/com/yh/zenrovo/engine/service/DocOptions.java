/*
 * Holds the list paths of the current document's signatures, annotations and attachments.
 */
package com.yh.zenrovo.engine.service;

import lombok.Data;

/**
 * 当前文档带有的部件：签名、注释、附件列表的路径，没有时为null
 */
@Data
public class DocOptions {
    private String signatures;
    private String annotations;
    private String attachments;
}
