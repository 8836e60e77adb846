/*
 * Base for builders that read converted parts from the cache and write package files back into it
 * as FileEntry items under the task's output key. init must run first to set the context and keys.
 * recordSubTask then picks the document whose folder getDocRoot returns, and writeXml or
 * writeBytes store entries that getOutput later reads back as one list. completeTask records a
 * finished step through the task's state key.
 */
package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.dom4j.Element;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 组装基类：从缓存读出转换的部件，写出包内文件（common.FileEntry，列于 cacheKeys.outputKey()）
 */
public abstract class BaseDocumentBuilder {

    @Autowired
    protected CacheService cache;
    protected ConvertContext context;
    protected CacheKeys cacheKeys;
    /** 当前文档序号 */
    private int docIndex;

    public void init(ConvertContext context, CacheKeys cacheKeys) {
        this.context = context;
        this.cacheKeys = cacheKeys;
    }

    /**
     * 组装写出的包内文件
     */
    public List<CacheData> getOutput() {
        return cache.getList(cacheKeys.outputKey());
    }

    /**
     * 以子任务的文档为当前文档
     */
    protected void recordSubTask(SubTask subTask) {
        docIndex = subTask.getId();
    }

    protected String getDocRoot() {
        // With docIndex 2 this gives "Doc_2/". Before any recordSubTask call the index is 0, so
        // the result is "Doc_0/".
        return "Doc_" + docIndex + "/";
    }

    /**
     * 记录已完成的步骤
     */
    protected void completeTask(int type) {
        // The step type is passed both to build the state key and as the value recorded under it.
        cache.stateCalculation(cacheKeys.taskStateKey(type).getId(), type);
    }

    protected Element parseXml(InputStream in) {
        return DocumentUtil.parseXml(in);
    }

    protected void writeXml(String path, Element element) {
        // The element is serialized to bytes first and then stored like any other file.
        writeBytes(path, DocumentUtil.toXmlBytes(element, true));
    }

    protected void writeBytes(String path, byte[] data) {
        // The entry is stored under the output key that getOutput reads.
        cache.setList(new CacheData(cacheKeys.outputKey(), new FileEntry(path, data)));
    }

    protected byte[] toBytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }
}
