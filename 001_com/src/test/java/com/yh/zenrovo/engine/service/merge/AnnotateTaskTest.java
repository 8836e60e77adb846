package com.yh.zenrovo.engine.service.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yh.zenrovo.common.util.ZipUtils;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * methodName annotate through POST /task. The OFDs have two pages with IDs 3 and 6; annot-plain.ofd's
 * first page has no Area of its own; annot-existing.ofd also has a font in PublicRes and an annotation on
 * its second page; annot-annots.ofd is annot-existing.ofd with its annotation list in Annots.xml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class AnnotateTaskTest {
    @Autowired
    private TestRestTemplate rest;

    /** posts an annotate task on the OFD and unzips the answer */
    Map<String, byte[]> annotate(String ofd, String pageItem) throws Exception {
        // The service opens FileLoc from disk, so the classpath resource is turned into a file
        // path.
        String loc = Paths.get(getClass().getResource("/" + ofd).toURI()).toString();
        String task = "<Task><Token>t1</Token><DocName>a.ofd</DocName><MethodName>annotate</MethodName>"
                + "<TargetType>ofd</TargetType><Attachs><Attach><File Format=\"ofd\"><FileLoc>" + loc
                + "</FileLoc></File></Attach></Attachs><DocumentRequest><PageItem>" + pageItem
                + "</PageItem></DocumentRequest></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());
        // The answer is the whole OFD package zipped, keyed by each part's path inside it.
        return ZipUtils.readZip(answer.getBody());
    }

    static String text(Map<String, byte[]> files, String name) {
        assertNotNull(files.get(name), name);
        return new String(files.get(name), StandardCharsets.UTF_8);
    }

    @Test
    void imageAnnotationOnPagesInRange(@TempDir Path dir) throws Exception {
        File png = dir.resolve("a.png").toFile();
        // Only the pixel size of this blank image matters for the placement checked below.
        ImageIO.write(new BufferedImage(96, 48, BufferedImage.TYPE_INT_RGB), "png", png);
        // page 5 is beyond the document and is left out
        Map<String, byte[]> files = annotate("annot-plain.ofd",
                "<Image PageRange=\"1-2,5\"><ImagePath>" + png + "</ImagePath></Image>");

        String annotations = text(files, "Doc_0/Annotations.xml");
        // Range 1-2,5 annotates both pages, so page IDs 6 and 3 each get an Annotation.xml in
        // their own Page folder.
        assertTrue(annotations.contains("<ofd:Page PageID=\"6\"><ofd:FileLoc>Pages/Page_1/Annotation.xml</ofd:FileLoc>"));
        assertTrue(annotations.contains("<ofd:Page PageID=\"3\"><ofd:FileLoc>Pages/Page_0/Annotation.xml</ofd:FileLoc>"));
        // The image resource goes into DocumentRes.xml, which Document.xml must now reference.
        assertTrue(text(files, "Doc_0/Document.xml").contains("<ofd:DocumentRes>DocumentRes.xml</ofd:DocumentRes>"));
        String res = text(files, "Doc_0/DocumentRes.xml");
        // The image takes ID 11, and its file is stored under Res with that ID in its name.
        assertTrue(res.contains("<ofd:MultiMedia ID=\"11\" Type=\"Image\" Format=\"png\"><ofd:MediaFile>Img_11.png"));
        assertTrue(files.containsKey("Doc_0/Res/Img_11.png"));
        // 96 x 48 px at 96 DPI, centred on the first page (no Area of its own: the common 210 x 297 mm)
        // and on the 297 x 210 mm landscape page
        String annot = text(files, "Doc_0/Pages/Page_0/Annotation.xml");
        // Worked: 96 px / 96 DPI = 25.4 mm and 48 px = 12.7 mm; x = (210 - 25.4) / 2 = 92.3, y =
        // (297 - 12.7) / 2 = 142.15.
        assertTrue(annot.contains("<ofd:Appearance Boundary=\"92.3 142.15 25.4 12.7\"><ofd:ImageObject ID=\"13\" "), annot);
        annot = text(files, "Doc_0/Pages/Page_1/Annotation.xml");
        // Landscape: x = (297 - 25.4) / 2 = 135.8, y = (210 - 12.7) / 2 = 98.65; the image sits at
        // 0 0 inside the appearance, and its CTM scales it to 25.4 x 12.7.
        assertTrue(annot.contains("<ofd:Appearance Boundary=\"135.8 98.65 25.4 12.7\"><ofd:ImageObject ID=\"15\" "
                + "ResourceID=\"11\" Boundary=\"0 0 25.4 12.7\" CTM=\"25.4 0 0 12.7 0 0\"/>"), annot);
    }

    @Test
    void textAnnotationKeepsExistingAnnotations() throws Exception {
        Map<String, byte[]> files = annotate("annot-existing.ofd",
                "<Text PageSet=\"2\" FontName=\"SimSun\" FontSize=\"4\">批注</Text>");

        String annot = text(files, "Doc_0/Pages/Page_1/Annotation.xml");
        // The annotation already on page 2, ID 9, must stay beside the new one.
        assertTrue(annot.contains("<ofd:Annot ID=\"9\" Type=\"Path\">"), annot);
        // Two characters at size 4 give 8 wide and 4.8 (1.2 x 4) high; (297 - 8) / 2 = 144.5 and
        // (210 - 4.8) / 2 = 102.6. The baseline sits at Y equal to the font size.
        assertTrue(annot.contains("<ofd:Appearance Boundary=\"144.5 102.6 8 4.8\"><ofd:TextObject ID=\"13\" "
                + "Boundary=\"0 0 8 4.8\" Font=\"11\" Size=\"4\"><ofd:TextCode X=\"0\" Y=\"4\">批注</ofd:TextCode>"), annot);
        String res = text(files, "Doc_0/PublicRes.xml");
        // SimSun is added as new font 11 although font 1 already carries that name.
        assertTrue(res.contains("<ofd:Font ID=\"1\" FontName=\"SimSun\"/>"));
        assertTrue(res.contains("<ofd:Font ID=\"11\" FontName=\"SimSun\"/>"));
        // PageSet 2 touches only page 2, so the list keeps one Page entry and page 1 gets no
        // Annotation.xml.
        assertEquals(1, text(files, "Doc_0/Annotations.xml").split("<ofd:Page ").length - 1);
        assertFalse(files.containsKey("Doc_0/Pages/Page_0/Annotation.xml"));
        // annot-annots.ofd lists its annotations in Annots.xml: that list is the one updated
        files = annotate("annot-annots.ofd", "<Text PageSet=\"1\" FontName=\"SimSun\">批注</Text>");
        assertTrue(text(files, "Doc_0/Annots.xml").contains("<ofd:Page PageID=\"3\"><ofd:FileLoc>Pages/Page_0/Annotation.xml"));
        // No second list is created under the default name.
        assertFalse(files.containsKey("Doc_0/Annotations.xml"));
    }
}
