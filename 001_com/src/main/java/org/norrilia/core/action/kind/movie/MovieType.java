/*
 * Movie operations with a case-insensitive lookup by name.
 */
package org.norrilia.core.action.kind.movie;

/**
 * 视频操作
 */
public enum MovieType {
    Play, Stop, Pause, Resume;

    /**
     * 按名称取值，不识别时为Play
     */
    public static MovieType getInstance(String name) {
        // A null or unknown name falls back to Play, since equalsIgnoreCase returns false for
        // null.
        for (MovieType t : values()) {
            if (t.name().equalsIgnoreCase(name)) return t;
        }
        return Play;
    }
}
