/*
 * Collects named byte arrays as deflated zip entries and writes them out as one archive through
 * Commons Compress's ParallelScatterZipCreator. Call addEntry for each file, then call writeZip
 * once; the entries are compressed in parallel.
 */
package com.yh.zenrovo.manager.task;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.ExecutionException;

import org.apache.commons.compress.archivers.zip.ParallelScatterZipCreator;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipArchiveOutputStream;
import org.apache.commons.compress.parallel.InputStreamSupplier;

/**
 * 并行生成Zip文件
 */
public class ParallelZipWriter {
    ParallelScatterZipCreator zipCreator = new ParallelScatterZipCreator();

    /**
     * 添加文件条目，以压缩方式写入内存，
     * @param fileName  文件路径，含文件名
     * @param data      原始数据
     */
    public void addEntry(String fileName, byte[] data) {
        InputStream inputStream = new ByteArrayInputStream(data);
        ZipArchiveEntry entry = new ZipArchiveEntry(fileName);
        // The creator rejects entries with no compression method set, so each one is marked
        // DEFLATED here.
        entry.setMethod(ZipArchiveEntry.DEFLATED);
        zipCreator.addArchiveEntry(entry, new StreamSupplier(inputStream));
    }

    public void writeZip(OutputStream outputStream) throws InterruptedException, ExecutionException, IOException {
        ZipArchiveOutputStream zipOutputStream = new ZipArchiveOutputStream(outputStream);
        zipCreator.writeTo(zipOutputStream);
        // Closing the zip stream writes the central directory and also closes the caller's stream.
        zipOutputStream.close();
    }

    public class StreamSupplier implements InputStreamSupplier {
        private InputStream input;

        public InputStream get() {
            // Returns the same stream on every call, so each supplier serves one read.
            return input;
        }

        public StreamSupplier(InputStream input) {
            this.input = input;
        }
    }

}
