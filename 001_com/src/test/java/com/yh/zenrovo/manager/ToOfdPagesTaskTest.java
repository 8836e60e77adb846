/*
 * Draws a two-page PDF with PDFBox and converts it to OFD through /task. It then unzips the
 * package and checks the text, paths, image, fonts, page areas, annotations and attachment in its
 * XML parts. Finally it posts the OFD back with toPdf and checks that the text survives the round
 * trip. post wraps one file into a task and requires HTTP 200, and xml parses one unzipped part.
 * Each expected boundary is a PDF point coordinate converted at 25.4/72 mm per point and measured
 * down from the page top.
 */
package com.yh.zenrovo.manager;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.text.PDFTextStripper;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class ToOfdPagesTaskTest {
    @Autowired
    private TestRestTemplate rest;

    /**
     * Each call uses token t1, and a non-200 answer fails the test before the body is read.
     */
    private byte[] post(String method, String target, File file) {
        String task = "<Task><Token>t1</Token><DocName>" + file.getName() + "</DocName><MethodName>" + method
                + "</MethodName><TargetType>" + target + "</TargetType><Attachs><Attach><File><FileLoc>" + file
                + "</FileLoc></File></Attach></Attachs></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());
        return answer.getBody();
    }

    @Test
    void pdfPagesBecomeOfdObjectsAndComeBackAsText(@TempDir Path dir) throws Exception {
        File pdf = dir.resolve("in.pdf").toFile();
        try (PDDocument doc = new PDDocument()) {
            // The CJK strings need this TrueType font, because standard Helvetica cannot encode
            // them.
            PDType0Font cjk = PDType0Font.load(doc, getClass().getResourceAsStream("/SimSun.ttf"));
            // The pages differ in size, A4 and A5, so the second page needs its own page area in
            // the OFD.
            PDPage one = new PDPage(PDRectangle.A4), two = new PDPage(PDRectangle.A5);
            doc.addPage(one);
            doc.addPage(two);
            try (PDPageContentStream cs = new PDPageContentStream(doc, one)) {
                cs.beginText(); cs.setFont(PDType1Font.HELVETICA, 14); cs.newLineAtOffset(72, 750); cs.showText("Hello OFD"); cs.endText();
                cs.beginText(); cs.setFont(cjk, 14); cs.newLineAtOffset(72, 700); cs.showText("你好世界"); cs.endText();
                cs.setNonStrokingColor(1f, 0f, 0f); cs.addRect(100, 500, 200, 100); cs.fill();
                cs.setStrokingColor(0f, 0f, 1f); cs.setLineWidth(2); cs.moveTo(100, 400); cs.lineTo(300, 400); cs.stroke();
                cs.drawImage(LosslessFactory.createFromImage(doc, new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)), 350, 500, 80, 60);
            }
            try (PDPageContentStream cs = new PDPageContentStream(doc, two)) {
                cs.beginText(); cs.setFont(cjk, 12); cs.newLineAtOffset(72, 500); cs.showText("第二页 page two"); cs.endText();
            }
            // A border style and constructed appearances give the annotation a drawn appearance,
            // which the OFD must carry as a path.
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(72, 745, 100, 20));
            link.setBorderStyle(new PDBorderStyleDictionary());
            link.constructAppearances(doc);
            one.getAnnotations().add(link);
            // note.txt is attached through the catalog's embedded-files name tree and has to come
            // out in Attachments.xml.
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("note.txt");
            spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream("attached note".getBytes("UTF-8"))));
            PDEmbeddedFilesNameTreeNode files = new PDEmbeddedFilesNameTreeNode();
            files.setNames(Collections.singletonMap("note.txt", spec));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(files);
            doc.getDocumentCatalog().setNames(names);
            doc.save(pdf);
        }

        byte[] ofd = post("toOfd", "ofd", pdf);
        Map<String, byte[]> parts = new HashMap<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(ofd))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                parts.put(e.getName(), IOUtils.toByteArray(zip));
            }
        }
        Element layer = xml(parts, "Doc_0/Pages/Page_0/Content.xml").element("Content").element("Layer");
        List<Element> texts = layer.elements("TextObject");
        assertEquals("Hello OFD", texts.get(0).elementText("TextCode"));
        // x = 72 pt times 25.4/72 mm per point is exactly 25.4 mm.
        assertTrue(texts.get(0).attributeValue("Boundary").startsWith("25.4 "));
        // 10 is the PDF default miter limit, which is carried into the text object.
        assertEquals("10", texts.get(0).attributeValue("MiterLimit"));
        assertEquals("你好世界", texts.get(1).elementText("TextCode"));
        // Four CJK characters give four glyphs in the glyph transform.
        assertEquals("4", texts.get(1).element("CGTransform").attributeValue("GlyphCount"));
        // 字体在 PublicRes，内嵌字体的文件在包内
        String fontId = texts.get(1).attributeValue("Font");
        Element font = xml(parts, "Doc_0/PublicRes.xml").element("Fonts").elements("Font").stream()
                .filter(f -> f.attributeValue("ID").equals(fontId)).findFirst().get();
        assertNotNull(parts.get("Doc_0/Res/" + font.elementText("FontFile")));
        // 毫米，左上角为原点：矩形 100 500 200 100 与线宽 2 的直线（外接框含线宽）
        List<Element> paths = layer.elements("PathObject");
        // The rectangle 100 500 200 100 pt would start at 35.278 mm, but 34.925 mm is 99 pt, so
        // the box reaches one point past each side. That gives a width of 202 pt = 71.261 mm and a
        // height of 102 pt = 35.983 mm. Its top edge, 600 pt up an 841.89 pt page, lies 241.89 pt
        // below the page top, and one point less is 240.89 pt = 84.981 mm.
        assertEquals("34.925 84.981 71.261 35.983", paths.get(0).attributeValue("Boundary"));
        assertEquals("255 0 0", paths.get(0).element("FillColor").attributeValue("Value"));
        // The 2 pt line from (100, 400) to (300, 400) has a box starting at 98 pt = 34.572 mm that
        // is 204 pt = 71.967 mm wide and 6 pt = 2.117 mm high. The path begins 2 pt = 0.706 mm
        // inside that box and ends at 202 pt = 71.261 mm.
        assertEquals("34.572 155.183 71.967 2.117", paths.get(1).attributeValue("Boundary"));
        assertEquals("M 0.706 0.706 L 71.261 0.706", paths.get(1).elementText("AbbreviatedData"));
        Element image = layer.element("ImageObject");
        // 350 pt is 123.472 mm, and 80 × 60 pt is 28.222 × 21.167 mm. The image's top edge at 560
        // pt lies 841.89 − 560 = 281.89 pt below the page top, which is 99.444 mm.
        assertEquals("123.472 99.444 28.222 21.167", image.attributeValue("Boundary"));
        Element media = xml(parts, "Doc_0/DocumentRes.xml").element("MultiMedias").element("MultiMedia");
        // The image object refers to its resource by ID, and that resource names a media file
        // under Doc_0/Res.
        assertEquals(image.attributeValue("ResourceID"), media.attributeValue("ID"));
        assertNotNull(parts.get("Doc_0/Res/" + media.elementText("MediaFile")));
        // 第二页尺寸不同，带自己的页面区域
        assertEquals("0 0 148 210", xml(parts, "Doc_0/Pages/Page_1/Content.xml").element("Area").elementText("PhysicalBox"));

        // Annotations.xml lists a Page whose FileLoc, relative to Doc_0, names that page's own
        // annotation part.
        Element annots = xml(parts, "Doc_0/Annotations.xml").element("Page");
        assertNotNull(xml(parts, "Doc_0/" + annots.elementText("FileLoc")).element("Annot").element("Appearance").element("PathObject"));
        Element attachment = xml(parts, "Doc_0/Attachments.xml").element("Attachment");
        assertEquals("note.txt", attachment.attributeValue("Name"));
        assertEquals("attached note", new String(parts.get("Doc_0/" + attachment.elementText("FileLoc")), "UTF-8"));

        File ofdFile = dir.resolve("out.ofd").toFile();
        Files.write(ofdFile.toPath(), ofd);
        // The OFD is written to a file because post passes a FileLoc path, not bytes.
        try (PDDocument back = PDDocument.load(post("toPdf", "pdf", ofdFile))) {
            // Whitespace is removed because extraction inserts breaks and spaces between text
            // runs, and the text of both pages must come back in page order.
            String text = new PDFTextStripper().getText(back).replaceAll("\\s", "");
            assertTrue(text.contains("HelloOFD你好世界第二页pagetwo"), text);
        }
    }

    private static Element xml(Map<String, byte[]> parts, String name) throws Exception {
        return new SAXReader().read(new ByteArrayInputStream(parts.get(name))).getRootElement();
    }
}
