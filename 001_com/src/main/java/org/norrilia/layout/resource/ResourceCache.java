/*
 * Registers image bytes under ids drawn from a supplied LongSupplier, returning a ResourceContext
 * for each and keeping the bytes in insertion order for getImages.
 */
package org.norrilia.layout.resource;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.LongSupplier;

import org.norrilia.core.basic.ResourceContext;

/**
 * 页面图像资源登记：为每个图像分配资源标识
 */
public class ResourceCache {

    private final LongSupplier ids;
    private final Map<Long, byte[]> images = new LinkedHashMap<>();

    public ResourceCache(LongSupplier ids) {
        this.ids = ids;
    }

    /**
     * @param file 图像文件，无文件时为null，使用data
     */
    public ResourceContext addImage(Path file, byte[] data) throws IOException {
        long id = ids.getAsLong();
        // Given bytes win; file is read only when data is null, so both null throws
        // NullPointerException, and a read failure surfaces as IOException after an id has already
        // been drawn.
        images.put(id, data == null ? Files.readAllBytes(file) : data);
        return new ResourceContext(id);
    }

    public Map<Long, byte[]> getImages() {
        return images;
    }
}
