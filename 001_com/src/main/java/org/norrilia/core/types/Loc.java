/*
 * Immutable wrapper for a path inside the package whose toString returns the path unchanged; of is
 * shorthand for the constructor.
 */
package org.norrilia.core.types;

/**
 * 包内文件路径（ST_Loc）
 */
public class Loc {

    private final String path;

    public Loc(String path) {
        this.path = path;
    }

    public static Loc of(String path) {
        return new Loc(path);
    }

    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return path;
    }
}
