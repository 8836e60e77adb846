/*
 * Always returns index 0, so callers handle only the first document.
 */
package com.yh.zenrovo.engine.service.merge;

/**
 * 当前处理的文档序号：签章只处理包内第一个文档（Doc_0）
 */
public class DocState {

	public static int docIndex() {
		return 0;
	}
}
