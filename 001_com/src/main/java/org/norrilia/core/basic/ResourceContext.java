/*
 * Immutable wrapper around one long ID; toString gives its plain decimal form.
 */
package org.norrilia.core.basic;

/**
 * 对象标识（ST_ID）
 */
public class ResourceContext {

    private final long id;

    public ResourceContext(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    @Override
    public String toString() {
        return String.valueOf(id);
    }
}
