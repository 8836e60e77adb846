package com.yh.zenrovo.m1.cache;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;

import lombok.Data;

/**
 * 缓存对象
 */
@Data
public class CacheData implements Serializable {
    /**
     * @Description: 主键
     */
    private String id;
    /**
     * @Description:对象自存
     */
    private Object object;
    /**
     * @Description: 合版流索引
     */
    private int docIndex;
    /**
     * @Description: 过期 秒
     */
    private long expire;

    /**
     * @Description: 构造对象
     * @Param: id id expire 过期 docIndex 合版索引
     * @Param: object 对象
     */
    public CacheData(String id, Object object, long expire, int docIndex) {
        this.id = id;
        this.object = object;
        this.expire = expire;
        this.docIndex = docIndex;
    }

    /**
     * @Description: 默认自存1小时
     * @Param: id id object 对象
     */
    public CacheData(String id, Object object) {
        // 60 * 60 = 3600 seconds, so the default expiry is one hour with docIndex 0.
        this(id, object, 60 * 60, 0);
    }

    /**
     * @Description: 带索引默认自存1小时
     * @Param: id id object 对象
     */
    public CacheData(String id, Object object, int docIndex) {
        this(id, object, 60 * 60, docIndex);
    }

    /**
     * @Description: 对象转输入流
     */
    public InputStream toInputStream() {
        // This throws ClassCastException unless the stored object is a byte[].
        return new ByteArrayInputStream((byte[]) this.getObject());
    }

    /**
     * expire stays 0 here, so set() stores the entry without a TTL.
     */
    public CacheData(String id) {
        this.id = id;
    }
}
