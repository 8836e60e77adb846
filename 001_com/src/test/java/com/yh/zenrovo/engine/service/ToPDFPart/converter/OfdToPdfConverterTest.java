/*
 * Converts OFD packages built from the ofd2pdf test resources into PDF with OfdToPdfConverter and
 * checks the result with PDFBox: media box sizes, rendered pixel colours at millimetre positions,
 * extracted text and raw content-stream tokens. sample zips the resource tree, patching XML parts
 * by plain text replacement and adding extra files, so each test varies one feature of the same
 * two-page document. convert asserts the page count the converter reports and reloads the output.
 * Pixel checks render at 72 dpi, where a position in millimetres maps to round(mm * 72 / 25.4)
 * pixels, counted from the top-left like OFD coordinates.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TTFSubsetter;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;
import org.apache.pdfbox.util.Matrix;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * OFD转PDF的规则：页面大小、模板页层次、单页失败、嵌入字体的字形ID
 */
class OfdToPdfConverterTest {

    /**
     * JUnit gives each test a fresh directory, so the fixed sample.ofd name that sample writes
     * never clashes between tests.
     */
    @TempDir
    Path tmp;

    /**
     * 把测试资源 ofd2pdf/ 下的示例打成 OFD 包；edits 对各 XML 部件做文本替换，extra 为附加文件
     */
    static File sample(Path tmp, Map<String, String> edits, Map<String, byte[]> extra) throws Exception {
        // The resources are read as a directory on disk, so the ofd2pdf folder must be on the
        // classpath as plain files for this path to resolve.
        Path dir = Paths.get(OfdToPdfConverterTest.class.getResource("/ofd2pdf").toURI());
        File ofd = tmp.resolve("sample.ofd").toFile();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(ofd));
                Stream<Path> files = Files.walk(dir)) {
            // Extra files go in first, so a resource file with the same path replaces one of them;
            // edits apply only to resource XML, never to extra content.
            Map<String, byte[]> entries = new HashMap<>(extra);
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                byte[] data = Files.readAllBytes(file);
                if (file.toString().endsWith(".xml")) {
                    String text = new String(data, UTF_8);
                    // Edits run in map order, which for a HashMap is unspecified, so no edit may
                    // depend on another's output; a key that is not found, such as one with
                    // different indentation, changes nothing.
                    for (Map.Entry<String, String> edit : edits.entrySet()) {
                        text = text.replace(edit.getKey(), edit.getValue());
                    }
                    data = text.getBytes(UTF_8);
                }
                // Entry names are relative to the resource root with '/' separators, giving
                // package paths such as Doc_0/Document.xml on any OS.
                entries.put(dir.relativize(file).toString().replace('\\', '/'), data);
            }
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                zip.putNextEntry(new ZipEntry(entry.getKey()));
                zip.write(entry.getValue());
            }
        }
        return ofd;
    }

    /**
     * Fails the test unless the count the converter returns equals expectedPages; the caller owns
     * the loaded document and must close it.
     */
    private static PDDocument convert(File ofd, int expectedPages) throws Throwable {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(expectedPages, new OfdToPdfConverter().convert(ofd, out));
        return PDDocument.load(out.toByteArray());
    }

    @Test
    void pageSizeComesFromPhysicalBox() throws Throwable {
        // 210 mm * 72 / 25.4 = 595.28 pt and 297 mm gives 841.89 pt; page 1's 148 mm gives 419.53
        // pt.
        try (PDDocument pdf = convert(sample(tmp, Collections.emptyMap(), Collections.emptyMap()), 2)) {
            // page 0 has no Area: CommonData 210 x 297 mm; page 1 its own 148 x 210 mm
            assertEquals(595.28f, pdf.getPage(0).getMediaBox().getWidth(), 0.01f);
            assertEquals(841.89f, pdf.getPage(0).getMediaBox().getHeight(), 0.01f);
            assertEquals(419.53f, pdf.getPage(1).getMediaBox().getWidth(), 0.01f);
            assertEquals(595.28f, pdf.getPage(1).getMediaBox().getHeight(), 0.01f);
        }
    }

    @Test
    void backgroundTemplateUnderContentForegroundOver() throws Throwable {
        try (PDDocument pdf = convert(sample(tmp, Collections.emptyMap(), Collections.emptyMap()), 2)) {
            PDFRenderer renderer = new PDFRenderer(pdf);
            // (60 mm, 35 mm) lies in the template's yellow box and in each page's blue box
            int x = Math.round(60 * 72 / 25.4f), y = Math.round(35 * 72 / 25.4f);
            BufferedImage page0 = renderer.renderImageWithDPI(0, 72);
            BufferedImage page1 = renderer.renderImageWithDPI(1, 72);
            assertEquals(new Color(0, 0, 255), new Color(page0.getRGB(x, y)), "background template under the page");
            assertEquals(new Color(255, 200, 0), new Color(page1.getRGB(x, y)), "foreground template over the page");
        }
    }

    @Test
    void failingPageLeavesTheOthers() throws Throwable {
        // page 1 names a template that does not exist
        Map<String, String> edits = Collections.singletonMap("TemplateID=\"2\" ZOrder=\"Foreground\"",
                "TemplateID=\"99\" ZOrder=\"Foreground\"");
        // The converter still has to report two pages; the stripper's end page is 1-based, so only
        // the first page's text is searched for the sample text.
        try (PDDocument pdf = convert(sample(tmp, edits, Collections.emptyMap()), 2)) {
            assertEquals(2, pdf.getNumberOfPages());
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            assertTrue(stripper.getText(pdf).contains("Hello OFD"));
        }
    }

    @Test
    void ofdSealAfterPictureSealShowsOnlyItsOwnContent() throws Throwable {
        // the seal OFD's page holds a blue 10 mm square at its top-left corner
        String ns = " xmlns:ofd=\"http://www.ofdspec.org/2016\"";
        // A minimal OFD package held in memory: OFD.xml points at the document, which has one 30 x
        // 30 mm page holding the square.
        ByteArrayOutputStream sealOfd = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(sealOfd)) {
            zip.putNextEntry(new ZipEntry("OFD.xml"));
            zip.write(("<ofd:OFD" + ns + "><ofd:DocBody><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>").getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("Doc_0/Document.xml"));
            zip.write(("<ofd:Document" + ns + "><ofd:CommonData><ofd:PageArea><ofd:PhysicalBox>0 0 30 30</ofd:PhysicalBox></ofd:PageArea>"
                    + "</ofd:CommonData><ofd:Pages><ofd:Page ID=\"1\" BaseLoc=\"Pages/Page_0/Content.xml\"/></ofd:Pages></ofd:Document>").getBytes(UTF_8));
            zip.putNextEntry(new ZipEntry("Doc_0/Pages/Page_0/Content.xml"));
            zip.write(("<ofd:Page" + ns + "><ofd:Content><ofd:Layer ID=\"2\"><ofd:PathObject ID=\"3\" Boundary=\"0 0 10 10\" Fill=\"true\" Stroke=\"false\">"
                    + "<ofd:FillColor Value=\"0 0 255\"/><ofd:AbbreviatedData>M 0 0 L 10 0 L 10 10 L 0 10 C</ofd:AbbreviatedData>"
                    + "</ofd:PathObject></ofd:Layer></ofd:Content></ofd:Page>").getBytes(UTF_8));
        }
        // A solid red 30 x 30 pixel PNG serves as the picture seal.
        BufferedImage red = new BufferedImage(30, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics graphics = red.getGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 30, 30);
        graphics.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        javax.imageio.ImageIO.write(red, "png", png);

        // page 0 carries a red picture seal and then the OFD seal
        Map<String, byte[]> extra = new HashMap<>();
        extra.put("Doc_0/Signs/Signatures.xml", ("<ofd:Signatures" + ns + "><ofd:Signature ID=\"1\" BaseLoc=\"Sign_0/Signature.xml\"/>"
                + "<ofd:Signature ID=\"2\" BaseLoc=\"Sign_1/Signature.xml\"/></ofd:Signatures>").getBytes(UTF_8));
        // The picture seal covers 20..50 x 220..250 mm and the OFD seal 120..150 x 220..250 mm on
        // page 0, listed in that order.
        String[] boundaries = { "20 220 30 30", "120 220 30 30" };
        String[] types = { "png", "ofd" };
        byte[][] pictures = { png.toByteArray(), sealOfd.toByteArray() };
        for (int i = 0; i < 2; i++) {
            extra.put("Doc_0/Signs/Sign_" + i + "/Signature.xml", ("<ofd:Signature" + ns + "><ofd:SignedInfo><ofd:StampAnnot ID=\"1\" PageRef=\"3\" Boundary=\""
                    + boundaries[i] + "\"/><ofd:Seal><ofd:BaseLoc>Seal.esl</ofd:BaseLoc></ofd:Seal></ofd:SignedInfo></ofd:Signature>").getBytes(UTF_8));
            // Each Seal.esl is a DER sequence of the type name, the picture bytes and two integers
            // of 30.
            extra.put("Doc_0/Signs/Sign_" + i + "/Seal.esl", new org.bouncycastle.asn1.DERSequence(new org.bouncycastle.asn1.ASN1Encodable[] {
                    new org.bouncycastle.asn1.DERIA5String(types[i]), new org.bouncycastle.asn1.DEROctetString(pictures[i]),
                    new org.bouncycastle.asn1.ASN1Integer(30), new org.bouncycastle.asn1.ASN1Integer(30) }).getEncoded());
        }
        // OFD.xml gains a Signatures entry right after DocRoot so the converter finds the
        // signature list.
        File ofd = sample(tmp, Collections.singletonMap("<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot>",
                "<ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot><ofd:Signatures>Doc_0/Signs/Signatures.xml</ofd:Signatures>"), extra);

        try (PDDocument pdf = convert(ofd, 2)) {
            BufferedImage page0 = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            float pt = 72 / 25.4f;
            // (35, 235) mm lies in the picture seal and (122, 222) in the OFD seal's square, which
            // covers 120..130 x 220..230 mm; (135, 235) is inside the OFD seal's boundary but
            // outside its square, so white there shows the red picture is not drawn again through
            // the second seal.
            assertEquals(Color.RED, new Color(page0.getRGB(Math.round(35 * pt), Math.round(235 * pt))), "picture seal");
            assertEquals(Color.BLUE, new Color(page0.getRGB(Math.round(122 * pt), Math.round(222 * pt))), "OFD seal content");
            assertEquals(Color.WHITE, new Color(page0.getRGB(Math.round(135 * pt), Math.round(235 * pt))), "no picture over the OFD seal");
        }
    }

    @Test
    void embeddedFontShowsTheOfdGlyphIds() throws Throwable {
        // a subset font whose glyphs 1 and 2 are 中 and 文; the text "AB" names glyphs 2 and 1
        TTFSubsetter subsetter;
        try (InputStream in = OfdToPdfConverter.class.getClassLoader().getResourceAsStream("SimSun.ttf")) {
            subsetter = new TTFSubsetter(new TTFParser().parse(in));
        }
        // Only these two characters are added to the subset, whose bytes are then written out and
        // packaged as Sub.ttf.
        subsetter.add('中');
        subsetter.add('文');
        ByteArrayOutputStream font = new ByteArrayOutputStream();
        subsetter.writeToStream(font);

        Map<String, String> edits = new HashMap<>();
        // Both keys match exact indentation in the resource XML; font 9 points at Sub.ttf, which
        // extra places under Doc_0/Res, and the text object maps the codes A and B through
        // CGTransform to glyphs 2 and 1.
        edits.put("  </ofd:Fonts>", "<ofd:Font ID=\"9\" FontName=\"Sub\"><ofd:FontFile>Sub.ttf</ofd:FontFile></ofd:Font></ofd:Fonts>");
        edits.put("    <ofd:Layer ID=\"10\">", "<ofd:Layer ID=\"10\"><ofd:TextObject ID=\"24\" Boundary=\"100 50 50 12\" Font=\"9\" Size=\"8\">"
                + "<ofd:CGTransform CodePosition=\"0\" CodeCount=\"2\" GlyphCount=\"2\"><ofd:Glyphs>2 1</ofd:Glyphs></ofd:CGTransform>"
                + "<ofd:TextCode X=\"0\" Y=\"8\">AB</ofd:TextCode></ofd:TextObject>");
        File ofd = sample(tmp, edits, Collections.singletonMap("Doc_0/Res/Sub.ttf", font.toByteArray()));

        try (PDDocument pdf = convert(ofd, 2)) {
            PDFTextStripper stripper = new PDFTextStripper();
            stripper.setEndPage(1);
            // Extraction still reports the TextCode characters, while the content stream must
            // carry the OFD glyph IDs as two-byte values rather than codes for A and B.
            assertTrue(stripper.getText(pdf).contains("AB"));
            // the shown string holds the glyph IDs 2 and 1 (Identity-H)
            PDFStreamParser parser = new PDFStreamParser(pdf.getPage(0));
            parser.parse();
            assertTrue(parser.getTokens().stream().anyMatch(token -> token instanceof COSString
                    && java.util.Arrays.equals(((COSString) token).getBytes(), new byte[] { 0, 2, 0, 1 })));
        }
    }

    @Test
    void imageWithoutClipOrCtmSitsAtItsBoundary() throws Throwable {
        try (PDDocument pdf = convert(sample(tmp, Collections.emptyMap(), Collections.emptyMap()), 2)) {
            // page 1's image at 20 80 mm, 30 x 20 mm: its left half is red
            BufferedImage page1 = new PDFRenderer(pdf).renderImageWithDPI(1, 72);
            // (25, 90) mm falls in the left half of the image, which spans 20..50 x 80..100 mm, so
            // 20..35 mm across is red.
            assertEquals(new Color(255, 0, 0), new Color(page1.getRGB(Math.round(25 * 72 / 25.4f), Math.round(90 * 72 / 25.4f))));
        }
    }

    @Test
    void imageCtmPlacesAndSizesTheImageInItsBoundary() throws Throwable {
        // a 30 x 20 mm image 10 mm right and 5 mm down in its 60 x 40 mm boundary at 20 150 mm
        Map<String, String> edits = Collections.singletonMap("CTM=\"60 0 0 40 0 0\"", "CTM=\"30 0 0 20 10 5\"");
        try (PDDocument pdf = convert(sample(tmp, edits, Collections.emptyMap()), 2)) {
            BufferedImage page0 = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            float pt = 72 / 25.4f;
            // The image now spans 30..60 x 155..175 mm: (37, 165) is in its red left half, (52,
            // 165) in its right half and (37, 180) below it.
            assertEquals(new Color(255, 0, 0), new Color(page0.getRGB(Math.round(37 * pt), Math.round(165 * pt))));
            assertNotEquals(new Color(255, 0, 0), new Color(page0.getRGB(Math.round(52 * pt), Math.round(165 * pt))));
            assertNotEquals(new Color(255, 0, 0), new Color(page0.getRGB(Math.round(37 * pt), Math.round(180 * pt))));
        }
    }

    @Test
    void horizontalScaleKeepsTheCtm() throws Throwable {
        // HScale 0.5 on text turned a quarter by its CTM, then unscaled text
        Map<String, String> edits = Collections.singletonMap("    <ofd:Layer ID=\"10\">", "<ofd:Layer ID=\"10\">"
                + "<ofd:TextObject ID=\"24\" Boundary=\"100 200 50 50\" Font=\"6\" Size=\"10\" HScale=\"0.5\" CTM=\"0 1 -1 0 0 0\">"
                + "<ofd:TextCode X=\"0\" Y=\"10\">Q</ofd:TextCode></ofd:TextObject>");
        List<TextPosition> shown = new ArrayList<>();
        try (PDDocument pdf = convert(sample(tmp, edits, Collections.emptyMap()), 2)) {
            // Records every text position instead of building text, so each glyph's matrix can be
            // checked after the document is closed.
            PDFTextStripper stripper = new PDFTextStripper() {
                @Override
                protected void processTextPosition(TextPosition text) {
                    shown.add(text);
                }
            };
            stripper.setEndPage(1);
            stripper.getText(pdf);
        }
        float pt = 72 / 25.4f;
        // With size 10 mm and HScale 0.5 the glyph's x axis is 5 mm long; the quarter turn lays it
        // along the page's y axis, giving scaleX 0 and shearY -5 mm in points, the sign coming
        // from PDF's upward y axis. The CTM sends (0, 10) to (-10, 0), so the baseline lands at
        // 100 - 10 = 90 mm.
        for (TextPosition text : shown) {
            Matrix m = text.getTextMatrix();
            if (text.getUnicode().equals("Q")) {
                // x runs down the page at half width; the baseline 10 mm left of the boundary
                assertEquals(0f, m.getScaleX(), 0.01f);
                assertEquals(-5 * pt, m.getShearY(), 0.01f);
                assertEquals(90 * pt, m.getTranslateX(), 0.1f);
            } else if (text.getUnicode().equals("H")) {
                // The sample's own H must keep its full 8 mm width, so the half scale does not
                // carry over to later text.
                assertEquals(8 * pt, m.getScaleX(), 0.01f);
            }
        }
        // Without this the loop would pass if Q were never shown at all.
        assertTrue(shown.stream().anyMatch(text -> text.getUnicode().equals("Q")));
    }

    @Test
    void glyphPathTextFollowsCtmAndDeltas() throws Throwable {
        // text with ¤ is drawn as glyph outlines: one row with a CTM, one with a "g" run, one with
        // fewer Y deltas than glyphs; glyph 36 of the default font is about 5 x 7 mm at 10 mm
        String glyphs = "<ofd:CGTransform CodePosition=\"0\" CodeCount=\"4\" GlyphCount=\"4\"><ofd:Glyphs>36 36 36 36</ofd:Glyphs></ofd:CGTransform>";
        Map<String, String> edits = new HashMap<>();
        edits.put("  </ofd:Fonts>", "<ofd:Font ID=\"9\" FontName=\"NoSuchFont\"/></ofd:Fonts>");
        // Font 9 has a name but no font file. Row 1 starts at x 0 and its CTM shifts it to x 20,
        // baseline 200 + 10 = 210 mm. Row 2's DeltaX g 3 20 repeats a 20 mm step three times, and
        // row 3 gives three DeltaX steps but only one DeltaY value. Both start at x 20, so glyph k
        // should sit at 20 + 20k mm.
        edits.put("    <ofd:Layer ID=\"10\">", "<ofd:Layer ID=\"10\">"
                + "<ofd:TextObject ID=\"24\" Boundary=\"0 200 50 12\" Font=\"9\" Size=\"10\" CTM=\"1 0 0 1 20 0\">" + glyphs.replace("36 36 36 36", "36")
                + "<ofd:TextCode X=\"0\" Y=\"10\">¤</ofd:TextCode></ofd:TextObject>"
                + "<ofd:TextObject ID=\"25\" Boundary=\"20 225 100 12\" Font=\"9\" Size=\"10\">" + glyphs
                + "<ofd:TextCode X=\"0\" Y=\"10\" DeltaX=\"g 3 20\">¤¤¤¤</ofd:TextCode></ofd:TextObject>"
                + "<ofd:TextObject ID=\"26\" Boundary=\"20 250 100 12\" Font=\"9\" Size=\"10\">" + glyphs
                + "<ofd:TextCode X=\"0\" Y=\"10\" DeltaX=\"20 20 20\" DeltaY=\"0\">¤¤¤¤</ofd:TextCode></ofd:TextObject>");
        try (PDDocument pdf = convert(sample(tmp, edits, Collections.emptyMap()), 2)) {
            BufferedImage page0 = new PDFRenderer(pdf).renderImageWithDPI(0, 72);
            // Each check needs more than 10 non-white pixels in the 5 x 7 mm box above the start
            // of the glyph's baseline.
            assertTrue(inked(page0, 20, 210) > 10, "glyph under the CTM");
            for (int k = 0; k < 4; k++) {
                assertTrue(inked(page0, 20 + 20 * k, 235) > 10, "g run, glyph " + k);
                assertTrue(inked(page0, 20 + 20 * k, 260) > 10, "short DeltaY, glyph " + k);
            }
        }
    }

    /** 基线左端 (x, y) mm 上方 5 x 7 mm 内的非白像素数（72 dpi） */
    private static int inked(BufferedImage image, int x, int y) {
        // For x = 20 the columns run from round(56.69) = 57 up to, but not including, round(70.87)
        // = 71; alpha is masked off so only pure white counts as blank.
        int count = 0;
        for (int px = Math.round(x * 72 / 25.4f); px < Math.round((x + 5) * 72 / 25.4f); px++) {
            for (int py = Math.round((y - 7) * 72 / 25.4f); py < Math.round(y * 72 / 25.4f); py++) {
                count += (image.getRGB(px, py) & 0xFFFFFF) != 0xFFFFFF ? 1 : 0;
            }
        }
        return count;
    }
}
