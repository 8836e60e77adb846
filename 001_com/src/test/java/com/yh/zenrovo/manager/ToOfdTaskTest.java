/*
 * Converts a two-page A4 PDF with document info and an outline to OFD through /task, with print
 * preferences in the task. It then checks the unzipped package: the document info and DocRoot in
 * OFD.xml, and the shared page area, page list, MaxUnitID, outline target and permissions in
 * Document.xml. Every entry is parsed as XML while unzipping, so the package must contain only
 * well-formed XML parts.
 */
package com.yh.zenrovo.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ToOfdTaskTest {
    @Autowired
    private TestRestTemplate rest;

    @Test
    void pdfBecomesOfdWithInfoPageAreaOutlinePermissionsAndPages(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("in.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage(PDRectangle.A4));
            doc.addPage(new PDPage(PDRectangle.A4));
            // The ampersand checks that the title is escaped when written and reads back intact.
            doc.getDocumentInformation().setTitle("A & B");
            doc.getDocumentInformation().setAuthor("Zhang San");
            // Only the date part of this creation time is expected back in CreationDate.
            doc.getDocumentInformation().setCreationDate(new GregorianCalendar(2023, Calendar.MARCH, 5, 12, 0));
            PDDocumentOutline outline = new PDDocumentOutline();
            PDOutlineItem item = new PDOutlineItem();
            item.setTitle("Two");
            PDPageFitDestination dest = new PDPageFitDestination();
            // The outline item points at the second page, so its Goto target must carry that
            // page's OFD ID.
            dest.setPage(doc.getPage(1));
            item.setDestination(dest);
            outline.addLast(item);
            doc.getDocumentCatalog().setDocumentOutline(outline);
            doc.save(pdf);
        }
        String task = "<Task><Token>t1</Token><DocName>in.pdf</DocName><MethodName>toOfd</MethodName><TargetType>ofd</TargetType>"
                + "<Attachs><Attach><File Format=\"pdf\"><FileLoc>" + pdf + "</FileLoc></File></Attach></Attachs>"
                + "<PrintPreferences><Edit>false</Edit><Printable>true</Printable><Copies>2</Copies></PrintPreferences></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());

        Map<String, Element> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(answer.getBody()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                // Storing root elements only works if every zip entry, page content included,
                // parses as XML.
                parts.put(e.getName(), new SAXReader().read(new ByteArrayInputStream(IOUtils.toByteArray(zip))).getRootElement());
            }
        }
        Element info = parts.get("OFD.xml").element("DocBody").element("DocInfo");
        assertEquals("A & B", info.elementText("Title"));
        assertEquals("Zhang San", info.elementText("Author"));
        assertEquals("2023-03-05", info.elementText("CreationDate"));
        assertEquals("Doc_0/Document.xml", parts.get("OFD.xml").element("DocBody").elementText("DocRoot"));

        Element document = parts.get("Doc_0/Document.xml");
        // A4 is 595.28 × 841.89 pt, which at 25.4/72 mm per point rounds to 210 × 297 mm.
        assertEquals("0 0 210 297", document.element("CommonData").element("PageArea").elementText("PhysicalBox"));
        List<Element> pages = document.element("Pages").elements("Page");
        assertEquals(2, pages.size());
        for (Element page : pages) {
            // BaseLoc is relative to the Doc_0 folder, so each page's content part has to exist
            // under it.
            assertNotNull(parts.get("Doc_0/" + page.attributeValue("BaseLoc")));
        }
        // MaxUnitID has to be at least every ID handed out, and the second page's ID is one of
        // those.
        long maxId = Long.parseLong(document.element("CommonData").elementText("MaxUnitID"));
        assertEquals(true, maxId >= Long.parseLong(pages.get(1).attributeValue("ID")));
        Element target = document.element("Outlines").element("OutlineElem").element("Actions").element("Action")
                .element("Goto").element("Dest");
        assertEquals(pages.get(1).attributeValue("ID"), target.attributeValue("PageID"));
        Element permissions = document.element("Permissions");
        assertEquals("false", permissions.elementText("Edit"));
        assertEquals("2", permissions.element("Print").attributeValue("Copies"));
    }
}
