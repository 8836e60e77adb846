/*
 * Reads a zip archive held in memory into an ordered map from entry name to bytes, and writes such
 * a map back out as a zip. Checked IO exceptions pass through unchecked via Lombok's SneakyThrows.
 */
package com.yh.zenrovo.common.util;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import lombok.SneakyThrows;
import org.apache.commons.io.IOUtils;

/**
 * 压缩包读写
 */
public class ZipUtils {

    /**
     * 读取压缩包
     *
     * @return 条目名（无前导 "/"）到数据，目录不计
     */
    @SneakyThrows
    public static Map<String, byte[]> readZip(byte[] data) {
        // LinkedHashMap keeps archive order, so writeZip of the returned map writes entries in the
        // same order; a repeated name keeps the later data at the first name's position.
        Map<String, byte[]> files = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                if (!entry.isDirectory()) {
                    String name = entry.getName();
                    // ZipInputStream signals end of data at the end of each entry, so toByteArray
                    // reads only the current entry; a leading "/" is stripped from the name.
                    files.put(name.startsWith("/") ? name.substring(1) : name, IOUtils.toByteArray(in));
                }
            }
        }
        return files;
    }

    /**
     * 写出压缩包（写完即 finish，不关闭输出流）
     */
    @SneakyThrows
    public static void writeZip(Map<String, byte[]> files, OutputStream out) {
        ZipOutputStream zip = new ZipOutputStream(out);
        for (Map.Entry<String, byte[]> file : files.entrySet()) {
            zip.putNextEntry(new ZipEntry(file.getKey()));
            zip.write(file.getValue());
            zip.closeEntry();
        }
        // finish writes the zip's central directory, which the archive needs to be complete; the
        // caller keeps the stream and closes it.
        zip.finish();
    }
}
