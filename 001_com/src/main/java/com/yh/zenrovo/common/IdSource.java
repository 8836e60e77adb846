/*
 * Hands out object IDs for a single document. nextId pre-increments a counter that starts at 0, so
 * the first ID is 1. getId reports the last ID issued, or 0 before any. Both methods are
 * synchronized, so threads sharing one source never receive the same ID.
 */
package com.yh.zenrovo.common;

/**
 * 文档内对象标识的发放器：每个文档一个，标识从1起递增
 */
public class IdSource {

    /** 所属文档序号 */
    private final int docId;
    /** 已发放的最大标识 */
    private long id;

    public IdSource(int docId) {
        this.docId = docId;
    }

    public synchronized long nextId() {
        return ++id;
    }

    public synchronized long getId() {
        return id;
    }

    public int getDocId() {
        return docId;
    }
}
