/*
 * Posts a toPdf task to the /task endpoint of a Spring Boot server started on a random port,
 * asking it to convert a generated OFD to PDF with a metadata file named under Settings. The
 * response body is loaded with PDFBox, and the test checks the page count, the extracted text, the
 * top-level outline titles and the document title that comes from the metadata.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * toPdf 任务：OFD 经服务转为 PDF，带元数据文件
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class OfdToPdfTaskTest {

    /**
     * Spring Boot binds this template to the random port, so a relative path such as "/task"
     * reaches the running server.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards. The sample OFD is
     * written into it.
     */
    @TempDir
    Path tmp;

    @Test
    void ofdBecomesPdfWithOutlineAndMetadata() throws Exception {
        // Both maps are empty. The assertions below expect the resulting sample to have two pages,
        // containing "Hello OFD" and the Chinese test text.
        File ofd = OfdToPdfConverterTest.sample(tmp, Collections.emptyMap(), Collections.emptyMap());
        // The classpath resource is turned into a filesystem path, because the task gives the
        // server a file location to read rather than the content itself.
        String meta = Paths.get(getClass().getResource("/ofd2pdf-meta.xml").toURI()).toString();
        String task = "<Task><Token>t1</Token><DocName>sample.ofd</DocName><MethodName>toPdf</MethodName>"
                + "<TargetType>pdf</TargetType><Attachs><Attach><File Format=\"ofd\"><FileLoc>" + ofd
                + "</FileLoc></File></Attach></Attachs><Settings><Metadata File=\"" + meta + "\"/></Settings></Task>";

        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());
        // try-with-resources closes the PDDocument even when an assertion fails.
        try (PDDocument pdf = PDDocument.load(answer.getBody())) {
            assertEquals(2, pdf.getNumberOfPages());
            String text = new PDFTextStripper().getText(pdf);
            // The extracted text is passed as the failure message, so a mismatch shows what was
            // actually read.
            assertTrue(text.contains("Hello OFD") && text.contains("中文测试"), text);
            List<String> titles = new ArrayList<>();
            // Only top-level outline items are collected. getDocumentOutline() returns null when
            // the PDF has no outline, so a missing outline fails here with an exception rather
            // than an assertion.
            for (PDOutlineItem item : pdf.getDocumentCatalog().getDocumentOutline().children()) {
                titles.add(item.getTitle());
            }
            // List.toString joins the items with ", " inside brackets, so one string comparison
            // checks both the titles and their order.
            assertEquals("[第一章 Start, Page two]", titles.toString());
            assertEquals("示例标题 Sample Title", pdf.getDocumentInformation().getTitle());
        }
    }
}
