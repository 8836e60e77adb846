/*
 * Builds the cache key strings for one task, so that conversion writes parts and assembly reads
 * them under the same names. Every string key starts with "ofd", the task number and a colon.
 * Per-document keys add "Doc_", the document number and a part name. Status and step-state keys
 * come back as CacheData pairs rather than bare strings. Each instance also holds one DocOptions
 * object for the current document's part paths.
 */
package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.TaskState;
import com.yh.zenrovo.m1.cache.CacheData;

/**
 * 一个任务的缓存键：转换按键写入部件，组装按同一键读出；文档按序号（子任务 id）区分
 */
public class CacheKeys {

    private final String taskNo;
    private final String prefix;
    private final DocOptions options = new DocOptions();

    public CacheKeys(String taskNo) {
        this.taskNo = taskNo;
        // For task number "42" the prefix is "ofd42:", so fileKey("OFD.xml") gives
        // "ofd42:OFD.xml".
        this.prefix = "ofd" + taskNo + ":";
    }

    /** 包内某文件的部件 */
    public String fileKey(String path) {
        return prefix + path;
    }

    /** OFD.xml 的部件 */
    public String ofdKey() {
        return fileKey("OFD.xml");
    }

    /** 组装输出的包内文件（common.FileEntry） */
    public String outputKey() {
        return prefix + "out";
    }

    public String tiffKey() {
        return prefix + "tiff";
    }

    private String docKey(int doc, String part) {
        // With prefix "ofd42:", docKey(1, "Pages") gives "ofd42:Doc_1:Pages".
        return prefix + "Doc_" + doc + ":" + part;
    }

    /** CommonData 的子节点 */
    public String commonDataKey(int doc) {
        return docKey(doc, "CommonData");
    }

    /** 页面入口 Page */
    public String pagesKey(int doc) {
        return docKey(doc, "Pages");
    }

    /** Document.xml 的其他子节点（Permissions、Outlines 等） */
    public String pageElementKey(int doc) {
        return docKey(doc, "Document");
    }

    public String annotationKey(int doc) {
        return docKey(doc, "Annotations");
    }

    public String attachmentKey(int doc) {
        return docKey(doc, "Attachments");
    }

    public String signatureKey(int doc) {
        return docKey(doc, "Signatures");
    }

    public String documentResKey(int doc) {
        return docKey(doc, "DocumentRes");
    }

    public String documentResExtraKey(int doc) {
        return docKey(doc, "DocumentResExtra");
    }

    public String publicResKey(int doc) {
        return docKey(doc, "PublicRes");
    }

    public String publicResExtraKey(int doc) {
        return docKey(doc, "PublicResExtra");
    }

    /** 任务状态，键同 ProcessService 所用 */
    public CacheData statusKey(TaskState state) {
        // This key is "process" plus the task number and does not use the shared prefix.
        return new CacheData("process" + taskNo, state);
    }

    /** 已完成的组装步骤（ProcessType 按位） */
    public CacheData taskStateKey(int state) {
        // The key string is the same for every step; only the value paired with it changes.
        return new CacheData(prefix + "state", state);
    }

    public DocOptions currentDocument() {
        // The same instance is returned on every call, so changes made through it are seen by
        // every holder of this CacheKeys.
        return options;
    }
}
