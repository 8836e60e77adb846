/*
 * Carries one resource's id, bytes, file suffix and type code (the IMG, TXT and PDF constants
 * below), along with a map from long keys to page annotation objects.
 */
package com.yh.zenrovo.dto;

import java.io.Serializable;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class PageAnnotInfo implements Serializable {
    private long resId;
    private byte[] resData;
    private String suffix;
    private int type;
    private Map<Long, Object> pageAnnotMap;

    /**
     * 资源类型:图片
     *
     */
    public static final int IMG = 1;
    /**
     * 资源类型:文本
     *
     */
    public static final int TXT = 2;
    /**
     * 资源类型:PDF
     *
     */
    public static final int PDF = 3;

    /**
     * This map-only constructor sets type to TXT and leaves resId at 0, with resData and suffix
     * null.
     */
    public PageAnnotInfo(Map<Long, Object> pageAnnotMap) {
        this.type = PageAnnotInfo.TXT;
        this.pageAnnotMap = pageAnnotMap;
    }

}
