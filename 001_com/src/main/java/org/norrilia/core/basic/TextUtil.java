/*
 * Static helper that trims reference IDs; null passes through unchanged.
 */
package org.norrilia.core.basic;

/**
 * 文本工具
 */
public class TextUtil {

    /**
     * 对象引用（ST_RefID）
     */
    public static String toRefId(String id) {
        return id == null ? null : id.trim();
    }
}
