/*
 * Checks FormatExporter on in-memory streams. PDF and TIFF export copy the cached bytes to the
 * stream unchanged, and a stream whose writes fail makes the export report false. OFD export packs
 * FileEntry items into a zip under their own names.
 */
package com.yh.zenrovo.manager;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.manager.task.FormatExporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;

class FormatExporterTest {
    private final FormatExporter exporter = new FormatExporter();

    @Test
    void pdfAndTiffAreWrittenAsTheyAre() {
        byte[] bytes = {1, 2, 3};
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        exporter.exportPdf(Arrays.asList(new CacheData("p", bytes)), pdf, false);
        assertArrayEquals(bytes, pdf.toByteArray());
        ByteArrayOutputStream tiff = new ByteArrayOutputStream();
        exporter.exportTiff(Arrays.asList(new CacheData("t", bytes)), tiff, false);
        assertArrayEquals(bytes, tiff.toByteArray());
        // a write that fails is a failed export
        OutputStream broken = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("no space left");
            }
        };
        // The stream throws on its first byte, and exportPdf reports that IOException as a false
        // result instead of throwing it.
        assertFalse(exporter.exportPdf(Arrays.asList(new CacheData("p", bytes)), broken, false));
    }

    @Test
    void ofdPackageKeepsOnlyTheFirstOfdXml() throws Exception {
        // Two entries share the name OFD.xml, which a zip cannot hold twice, so the export keeps
        // only the first one's bytes.
        List<CacheData> data = Arrays.asList(
                new CacheData("1", new FileEntry("OFD.xml", "first".getBytes())),
                new CacheData("2", new FileEntry("Doc_0/Document.xml", "doc".getBytes())),
                new CacheData("3", new FileEntry("OFD.xml", "second".getBytes())));
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exporter.exportOfd(data, out, false);
        List<String> names = new ArrayList<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // IOUtils reads the current entry to its end, because ZipInputStream signals end of
            // stream at each entry boundary.
            names.add(e.getName() + "=" + IOUtils.toString(zip, "UTF-8"));
        }
        // Sorting makes the check independent of the order in which the entries were written.
        names.sort(null);
        assertEquals(Arrays.asList("Doc_0/Document.xml=doc", "OFD.xml=first"), names);
    }
}
