/*
 * Runs the service on a random port and checks the toImage task end to end: a PDF and an OFD are
 * posted as task XML, and the returned TIFF pages or zipped PNG entries are measured. Helpers
 * build the request and read page sizes, and the one test covers both output targets and the
 * default resolution.
 */
package com.yh.zenrovo.engine.service;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * toImage 任务：PDF、OFD 经服务转为多页TIFF或各页图像的压缩包
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class PageImageTaskTest {

    @Autowired
    private TestRestTemplate rest;

    @TempDir
    Path tmp;

    private byte[] post(File file, String format, String target, String dpi) {
        // The dpi argument is spliced raw into the File tag, so it must be empty or begin with a
        // space; FileLoc carries the file's path as File.toString prints it.
        String task = "<Task><Token>t1</Token><DocName>" + file.getName() + "</DocName><MethodName>toImage</MethodName>"
                + "<TargetType>" + target + "</TargetType><Attachs><Attach><File Format=\"" + format + "\"" + dpi
                + "><FileLoc>" + file + "</FileLoc></File></Attach></Attachs></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());
        return answer.getBody();
    }

    /** 各页的宽x高 */
    private static List<String> tiffPages(byte[] tiff) throws Exception {
        ImageReader reader = ImageIO.getImageReadersByFormatName("tiff").next();
        reader.setInput(ImageIO.createImageInputStream(new ByteArrayInputStream(tiff)));
        List<String> sizes = new ArrayList<>();
        // getNumImages(true) lets the reader scan the whole stream, which a multi-page TIFF needs
        // before the page count is known.
        for (int i = 0; i < reader.getNumImages(true); i++) {
            sizes.add(reader.getWidth(i) + "x" + reader.getHeight(i));
        }
        return sizes;
    }

    @Test
    void pagesBecomeTiffPagesOrZippedPngs() throws Exception {
        // PDF: A4, A5 and 300 x 200 pt pages
        File pdf = tmp.resolve("three.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A5));
            doc.addPage(new PDPage(new PDRectangle(300, 200)));
            doc.save(pdf);
        }
        // The expected sizes match points × dpi ÷ 72 with the fraction dropped: A4 is about 595.3
        // × 841.9 pt, giving 595x841 at 72 dpi.
        assertEquals("[595x841, 419x595, 300x200]", tiffPages(post(pdf, "pdf", "tiff", " ImageDPI=\"72\"")).toString());

        // OFD: 210 x 297 mm and 148 x 210 mm pages, at 150 dpi
        Path dir = Paths.get(getClass().getResource("/ofd2pdf").toURI());
        File ofd = tmp.resolve("two.ofd").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ofd)); Stream<Path> files = Files.walk(dir)) {
            // The cast turns the stream's iterator into an Iterable for the for-each loop;
            // backslashes become slashes so entry names stay valid on Windows.
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                zip.putNextEntry(new ZipEntry(dir.relativize(file).toString().replace('\\', '/')));
                zip.write(Files.readAllBytes(file));
            }
        }
        // At 150 dpi, 210 mm is 210 ÷ 25.4 × 150 = 1240.2 pixels and 297 mm is 1753.9, both cut
        // down to whole pixels.
        assertEquals("[1240x1753, 874x1240]", tiffPages(post(ofd, "ofd", "tiff", " ImageDPI=\"150\"")).toString());

        // png without ImageDPI: one PNG per page at the default 96 dpi
        List<String> pngs = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(post(pdf, "pdf", "png", "")))) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                // ImageIO.read consumes the current entry's bytes before the loop moves to the
                // next entry.
                BufferedImage image = ImageIO.read(zip);
                pngs.add(entry.getName() + " " + image.getWidth() + "x" + image.getHeight());
            }
        }
        // At 96 dpi each point is 4/3 pixel, so 300 × 200 pt gives 400 × 266.7, asserted as
        // 400x266; entries are named Page_ plus the one-based page number.
        assertEquals("[Page_1.png 793x1122, Page_2.png 559x793, Page_3.png 400x266]", pngs.toString());
    }
}
