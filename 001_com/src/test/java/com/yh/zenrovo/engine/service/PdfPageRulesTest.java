/*
 * Checks of the PDF import page step: small PDFs are built in memory with PDFBox, mostly from raw
 * content-stream text, then fed to PageShapeExtractor or the static PdfExtractor helpers, or run
 * through PdfToOfdRulesTest.output and inspected as generated OFD XML. Expected coordinates are
 * written in points and converted with PdfGeometry.toUnit, with top-down y written as H minus the
 * PDF y.
 */
package com.yh.zenrovo.engine.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.engine.service.pdf.PageShapeExtractor;
import com.yh.zenrovo.engine.service.pdf.PdfExtractor;
import com.yh.zenrovo.engine.service.pdf.element.PathElement;
import com.yh.zenrovo.engine.service.pdf2.PdfImportService;
import com.yh.zenrovo.engine.service.pdfmodel.PdfGeometry;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.model.PartType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentNameDictionary;
import org.apache.pdfbox.pdmodel.PDEmbeddedFilesNameTreeNode;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.common.filespecification.PDComplexFileSpecification;
import org.apache.pdfbox.pdmodel.common.filespecification.PDEmbeddedFile;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.pattern.PDTilingPattern;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLine;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDBorderStyleDictionary;
import org.apache.pdfbox.util.Matrix;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.norrilia.core.graph.path.FillRule;
import org.norrilia.layout.PageBox;
import org.norrilia.layout.media.ImageData;

/**
 * Rules the page step of the PDF to OFD job rests on.
 */
class PdfPageRulesTest {

    /**
     * A4 height in points, used to turn bottom-up PDF y values into top-down expectations.
     */
    private static final float H = PDRectangle.A4.getHeight();

    /** A4 page with the given content stream. */
    private static PDPage page(PDDocument doc, String content) throws Exception {
        PDPage page = new PDPage(PDRectangle.A4);
        // The content is raw operator text, so each test states its drawing directly in PDF
        // syntax.
        page.setContents(new PDStream(doc, new ByteArrayInputStream(content.getBytes("US-ASCII"))));
        doc.addPage(page);
        return page;
    }

    private static double mm(float pt) {
        // Converts points to the millimetre unit of the extracted geometry, so expectations can be
        // written in PDF points.
        return PdfGeometry.toUnit(pt);
    }

    @Test
    void pageInImageModeIsOnePageImageAndKeepsItsAnnotations() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            // A red 200 × 100 pt rectangle plus a link annotation; the page flags below ask for
            // image mode together with annotations.
            PDPage page = page(doc, "1 0 0 rg 100 500 200 100 re f");
            PDAnnotationLink link = new PDAnnotationLink();
            link.setRectangle(new PDRectangle(72, 745, 100, 20));
            link.setBorderStyle(new PDBorderStyleDictionary());
            link.constructAppearances(doc);
            page.getAnnotations().add(link);
            doc.save(pdf);
        }
        // output yields the generated files as CacheData wrapping FileEntry objects; the anonymous
        // subclass overrides getPageFlags for the single page.
        List<CacheData> output = PdfToOfdRulesTest.output(pdf.toByteArray(), true, new PdfImportService() {
            @Override
            protected int[] getPageFlags() {
                // The IMG and ANNOT part codes are combined with bitwise or into the one page's
                // flag.
                return new int[]{PartType.IMG.getCode() | PartType.ANNOT.getCode()};
            }
        });
        Element layer = null, annot = null;
        for (CacheData d : output) {
            FileEntry f = (FileEntry) d.getObject();
            // Files are told apart by name suffix: Content.xml gives the layer, Annotation.xml the
            // first Annot.
            if (f.getName().endsWith("Content.xml")) {
                layer = xml(f).element("Content").element("Layer");
            } else if (f.getName().endsWith("Annotation.xml")) {
                annot = xml(f).element("Annot");
            }
        }
        // Image mode must leave exactly one element in the layer, the page image, while the
        // annotation file is still produced.
        assertEquals(1, layer.elements().size());
        // 150 dpi: 1240 x 1753 pixels
        assertEquals("0 0 209.973 296.841", layer.element("ImageObject").attributeValue("Boundary"));
        assertNotNull(annot);
    }

    @Test
    void vCurveStartsAtCurrentPointAndStreamPathsAreNotFlipped() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // Path one moves to 10,10, lines to 100,100, then draws a v curve whose first control
            // point is the current point; path two is a filled 10 × 10 rectangle at 5,5.
            PDPage page = page(doc, "10 10 m 100 100 l 40 40 50 50 v S 5 5 10 10 re f");
            PageShapeExtractor onPage = new PageShapeExtractor(page, new IdSource(0));
            onPage.extract();
            List<Double> points = onPage.getPaths().get(0).getPoints();
            // Mark 4 matches the index where the curve's numbers begin after M and L fill indexes
            // 0 to 3, and with v those first two numbers repeat 100,100.
            assertEquals(4, (int) onPage.getPaths().get(0).getCurveMarks().get(0));
            assertEquals(mm(100), points.get(4), 1e-3);
            // extract() flips y, so the repeated point's y is H − 100 in millimetres.
            assertEquals(mm(H - 100), points.get(5), 1e-3);

            PageShapeExtractor inStream = new PageShapeExtractor(page, new IdSource(0));
            // processStream leaves y unflipped: index 5 is 100, index 9 is the curve end's y of
            // 50, and the rectangle's first y is 5.
            inStream.processStream(page);
            assertEquals(mm(100), inStream.getPaths().get(0).getPoints().get(5), 1e-3);
            assertEquals(mm(50), inStream.getPaths().get(0).getPoints().get(9), 1e-3);
            assertEquals(mm(5), inStream.getPaths().get(1).getPoints().get(1), 1e-3);
        }
    }

    @Test
    void unreadableImageDoesNotLoseTheFollowingPaths() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // An image drawn at 350,500 from an unreadable stream, followed by a stroked line from
            // 10,10 to 300,300.
            PDPage page = page(doc, "q 80 0 0 60 350 500 cm /Im1 Do Q 10 10 m 300 300 l S");
            COSStream jpeg = doc.getDocument().createCOSStream();
            jpeg.setItem(COSName.SUBTYPE, COSName.IMAGE);
            jpeg.setInt(COSName.WIDTH, 2);
            jpeg.setInt(COSName.HEIGHT, 2);
            jpeg.setInt(COSName.BITS_PER_COMPONENT, 8);
            jpeg.setItem(COSName.COLORSPACE, COSName.DEVICECMYK);
            jpeg.setItem(COSName.FILTER, COSName.DCT_DECODE);
            try (OutputStream out = jpeg.createRawOutputStream()) {
                out.write("not a jpeg".getBytes("US-ASCII"));
            }
            page.setResources(new PDResources());
            // The stream claims to be a 2 × 2 CMYK JPEG but holds plain text, so decoding it
            // fails.
            page.getResources().put(COSName.getPDFName("Im1"), new PDImageXObject(new PDStream(jpeg), null));
            PageShapeExtractor shapes = new PageShapeExtractor(page, new IdSource(0));
            shapes.extract();
            // Only the line must come out, and its second x must still be 300 pt, showing the
            // image failure did not stop the walk.
            assertEquals(1, shapes.getPaths().size());
            assertEquals(mm(300), shapes.getPaths().get(0).getPoints().get(2), 1e-3);
        }
    }

    @Test
    void rectanglesInOnePathAreAllKept() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // Two rectangles built into one path before a single fill.
            PDPage page = page(doc, "1 0 0 rg 10 10 50 50 re 100 100 50 50 re f");
            PageShapeExtractor shapes = new PageShapeExtractor(page, new IdSource(0));
            shapes.extract();
            // 16 numbers are four corners with x and y for each of the two rectangles, and the
            // bounds must reach the second one's right edge at 100 + 50 = 150 pt, within 1 mm.
            assertEquals(16, shapes.getPaths().get(0).getPoints().size());
            assertEquals(mm(150), shapes.getPaths().get(0).getBounds().getX() + shapes.getPaths().get(0).getBounds().getWidth(), 1);
            // A rectangle followed by an open subpath in one stroked path; the line's end x of 200
            // pt must be the bounds' right edge.
            shapes = new PageShapeExtractor(page(doc, "10 10 50 50 re 100 100 m 200 100 l S"), new IdSource(0));
            shapes.extract();
            assertEquals(mm(200), shapes.getPaths().get(0).getBounds().getX() + shapes.getPaths().get(0).getBounds().getWidth(), 1);
        }
    }

    @Test
    void pathFilledWithoutCloseGetsABoundary() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // A filled three-point path never closed with h.
            PDPage page = page(doc, "1 0 0 rg 10 10 m 110 10 l 110 60 l f");
            List<PathElement> paths = PdfExtractor.parseGraphics(page, 0, new PageBox(210.0, 297.0), false, null);
            // The stored boundary must equal what buildBounds gives for the path data with the
            // second argument 0.353, the same number as the ShapeProps default lineWidth.
            assertEquals(PdfExtractor.buildBounds(paths.get(0).getAbbreviatedData(), 0.353), paths.get(0).getBoundary());
        }
    }

    @Test
    void streamPathsTakeGrayScColourAndThePaintAfterClose() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // Path one is filled even-odd after 0.5 sc with no colour space set, path two is
            // stroked after 0.2 SC in DeviceGray, and path three is closed by h and then stroked.
            PDPage page = page(doc, "0.5 sc 10 10 m 110 10 l 110 60 l h f* /DeviceGray CS 0.2 SC 10 10 m 110 10 l S 10 10 m 20 20 l h S");
            List<PathElement> paths = PdfExtractor.parseGraphics(page, 0, new PageBox(210.0, 297.0), false, null);
            // Gray 0.5 becomes three equal RGB components; 0.5 × 255 = 127.5 is asserted as 127,
            // and 0.2 × 255 = 51 below.
            assertEquals("127 127 127", paths.get(0).getGraphicsState().getFillColor().getValue().toString());
            assertEquals(FillRule.Even_Odd, paths.get(0).getRule());
            assertEquals("51 51 51", paths.get(1).getGraphicsState().getStrokeColor().getValue().toString());
            // The third path is still emitted on its own after h; its stroke colour is asserted as
            // 0 0 0.
            assertEquals("0 0 0", paths.get(2).getGraphicsState().getStrokeColor().getValue().toString());
        }
    }

    @Test
    void streamPathsFollowTheTransformationMatrixUntilRestored() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // Inside q … Q the cm doubles coordinates and shifts them by 10,20, so 0,0 goes to
            // 10,20 and 10,0 to 30,20; the rectangle at 5,5 goes to 20,30 with its next corner at
            // x 40. After Q the line is untransformed, so its end x stays 10.
            PDPage page = page(doc, "q 2 0 0 2 10 20 cm 0 0 m 10 0 l 10 10 l f 1 0 0 rg 5 5 10 10 re f Q 0 0 m 10 0 l S");
            List<PathElement> paths = PdfExtractor.parseGraphics(page, 0, new PageBox(210.0, 297.0), false, null);
            assertEquals(mm(10), paths.get(0).getAbbreviatedData().get(0), 1e-3);
            assertEquals(mm(30), paths.get(0).getAbbreviatedData().get(2), 1e-3);
            assertEquals(mm(20), paths.get(1).getAbbreviatedData().get(0), 1e-3);
            assertEquals(mm(40), paths.get(1).getAbbreviatedData().get(2), 1e-3);
            assertEquals(mm(10), paths.get(2).getAbbreviatedData().get(2), 1e-3);
        }
    }

    @Test
    void extractedImageIsPlacedAtItsDrawnBox(@TempDir Path dir) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDPage page = new PDPage(PDRectangle.A4);
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                // A 4 × 3 pixel image drawn into the box at 350,500 sized 80 × 60 pt.
                cs.drawImage(LosslessFactory.createFromImage(doc, new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB)), 350, 500, 80, 60);
            }
            // extractImages runs on the page's resources directly and writes into the temp
            // directory.
            ImageData image = PdfExtractor.extractImages(page.getResources(), page, dir.toString()).get(0);
            assertEquals(mm(350), image.getX(), 1e-3);
            // The top of the drawn box is 500 + 60 = 560 pt from the bottom, so the top-down y is
            // H − 560.
            assertEquals(mm(H - 560), image.getY(), 1e-3);
            // Width and height follow the drawn box, not the image's 4 × 3 pixels.
            assertEquals(mm(80), image.getWidth(), 1e-3);
            assertEquals(mm(60), image.getHeight(), 1e-3);
        }
    }

    @Test
    void imageInATilingPatternIsWrittenAsAResource() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            // A coloured tiling pattern, 20 pt square, whose own content draws an image scaled to
            // fill the cell.
            PDTilingPattern pattern = new PDTilingPattern();
            pattern.setBBox(new PDRectangle(20, 20));
            pattern.setPaintType(PDTilingPattern.PAINT_COLORED);
            pattern.setTilingType(PDTilingPattern.TILING_CONSTANT_SPACING);
            pattern.setXStep(20);
            pattern.setYStep(20);
            pattern.setResources(new PDResources());
            COSName image = pattern.getResources().add(LosslessFactory.createFromImage(doc, new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB)));
            try (OutputStream out = ((org.apache.pdfbox.cos.COSStream) pattern.getCOSObject()).createOutputStream()) {
                out.write(("20 0 0 20 0 0 cm /" + image.getName() + " Do").getBytes("US-ASCII"));
            }
            PDPage page = page(doc, "");
            page.setResources(new PDResources());
            COSName name = page.getResources().add(pattern);
            // The page fills a rectangle with the pattern, so the image is reached only through
            // the pattern's resources.
            page.setContents(new PDStream(doc, new ByteArrayInputStream(("/Pattern cs /" + name.getName() + " scn 100 500 200 100 re f").getBytes("US-ASCII"))));
            doc.save(pdf);
        }
        String media = null;
        List<String> names = new ArrayList<>();
        for (CacheData d : PdfToOfdRulesTest.output(pdf.toByteArray(), true, new PdfImportService())) {
            FileEntry f = (FileEntry) d.getObject();
            names.add(f.getName());
            if (f.getName().endsWith("DocumentRes.xml")) {
                // The media file name is read from the first MultiMedia entry of DocumentRes.xml.
                media = xml(f).element("MultiMedias").element("MultiMedia").elementText("MediaFile");
            }
        }
        // That file must be among the written entries under Doc_0/Res/, so the pattern's image was
        // stored and not only referenced.
        assertTrue(names.contains("Doc_0/Res/" + media), names.toString());
    }

    @Test
    void lineAnnotationShapeIsPlacedInTheAnnotationBox() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = page(doc, "");
            PDAnnotationLine line = new PDAnnotationLine();
            // Annotation box from 100,600 sized 200 × 100 pt, holding a red horizontal line from x
            // 150 to x 250 at y 650.
            line.setRectangle(new PDRectangle(100, 600, 200, 100));
            line.setLine(new float[]{150, 650, 250, 650});
            line.setColor(new PDColor(new float[]{1, 0, 0}, PDDeviceRGB.INSTANCE));
            line.constructAppearances(doc);
            page.getAnnotations().add(line);
            doc.save(pdf);
        }
        Element appearance = null;
        for (CacheData d : PdfToOfdRulesTest.output(pdf.toByteArray(), true, new PdfImportService())) {
            FileEntry f = (FileEntry) d.getObject();
            if (f.getName().endsWith("Annotation.xml")) {
                appearance = xml(f).element("Annot").element("Appearance");
            }
        }
        // The appearance boundary's x must be the rounded millimetre value of the box's 100 pt
        // left edge.
        assertEquals(PdfGeometry.round(mm(100)), Double.parseDouble(appearance.attributeValue("Boundary").split(" ")[0]), 1e-3);
        // the line starts 50 pt into the annotation's box
        double x = Double.parseDouble(appearance.element("PathObject").attributeValue("Boundary").split(" ")[0]);
        // 150 − 100 = 50 pt, so the path's x inside the appearance is about 50 pt in millimetres,
        // with a 1 mm tolerance.
        assertEquals(mm(50), x, 1);
    }

    @Test
    void attachmentsAreReadThroughNameTreeKids() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            // One embedded file reachable only through two levels of Kids, root to middle to leaf.
            PDComplexFileSpecification spec = new PDComplexFileSpecification();
            spec.setFile("a.txt");
            spec.setEmbeddedFile(new PDEmbeddedFile(doc, new ByteArrayInputStream("a".getBytes("US-ASCII"))));
            PDEmbeddedFilesNameTreeNode leaf = new PDEmbeddedFilesNameTreeNode();
            leaf.setNames(Collections.singletonMap("a.txt", spec));
            PDEmbeddedFilesNameTreeNode middle = new PDEmbeddedFilesNameTreeNode();
            middle.setKids(Collections.singletonList(leaf));
            PDEmbeddedFilesNameTreeNode root = new PDEmbeddedFilesNameTreeNode();
            root.setKids(Collections.singletonList(middle));
            PDDocumentNameDictionary names = new PDDocumentNameDictionary(doc.getDocumentCatalog());
            names.setEmbeddedFiles(root);
            doc.getDocumentCatalog().setNames(names);
            // Reading must descend through the kids to find the file; an empty root then yields no
            // attachments rather than failing.
            assertEquals(1, PdfExtractor.extractAttachments(doc, null).size());
            names.setEmbeddedFiles(new PDEmbeddedFilesNameTreeNode());
            assertEquals(0, PdfExtractor.extractAttachments(doc, null).size());
        }
    }

    @Test
    void verticalTextRunIsAsWideAsItsGlyph() throws Exception {
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            PDPage page = page(doc, "");
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 12);
                // The matrix turns the text by 90 degrees and places it at 100,500, so the run
                // advances along the page's y axis.
                cs.setTextMatrix(new Matrix(0, 1, -1, 0, 100, 500));
                cs.showText("A");
                cs.endText();
            }
            doc.save(pdf);
        }
        String boundary = null;
        for (CacheData d : PdfToOfdRulesTest.output(pdf.toByteArray(), true, new PdfImportService())) {
            FileEntry f = (FileEntry) d.getObject();
            if (f.getName().endsWith("Content.xml")) {
                boundary = xml(f).element("Content").element("Layer").element("TextObject").attributeValue("Boundary");
            }
        }
        // Helvetica A is 0.667 em wide
        assertEquals(mm(8.004f), Double.parseDouble(boundary.split(" ")[2]), 1e-3);
    }

    @Test
    void pickedFontEncodesTheWholeText() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            PDFont simSun = PDType0Font.load(doc, getClass().getClassLoader().getResourceAsStream("SimSun.ttf"));
            // Helvetica and Symbol come before the loaded TrueType font in the list.
            List<PDFont> fonts = Arrays.asList(PDType1Font.HELVETICA, PDType1Font.SYMBOL, simSun);
            // The string mixes a Greek alpha and a CJK ideograph; the expected pick is the loaded
            // font, so the choice has to cover the whole string rather than stop at the first font
            // that can encode one character.
            assertEquals(simSun, PdfExtractor.pickFont("\u03b1\u4e2d", fonts));
        }
    }

    private static Element xml(FileEntry f) throws Exception {
        // Parses an output file's bytes as XML and returns its root element for the assertions.
        return new SAXReader().read(new ByteArrayInputStream(f.getData())).getRootElement();
    }
}
