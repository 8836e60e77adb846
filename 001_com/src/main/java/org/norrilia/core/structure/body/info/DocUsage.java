/*
 * Document usage values; getInstance matches a name case-insensitively after trimming, and a null
 * or unknown name falls back to Normal.
 */
package org.norrilia.core.structure.body.info;

/**
 * 文档用途
 */
public enum DocUsage {
    Normal, EBook, ENewsPaper, EMagzine;

    /**
     * 按名称取值，不识别时为Normal
     */
    public static DocUsage getInstance(String name) {
        for (DocUsage u : values()) {
            if (u.name().equalsIgnoreCase(name == null ? null : name.trim())) return u;
        }
        return Normal;
    }
}
