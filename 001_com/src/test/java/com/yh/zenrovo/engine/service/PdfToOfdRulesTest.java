/*
 * Checks PDF to OFD conversion rules by driving PdfImportService and OfdDocumentBuilder directly
 * over an in-memory cache, then reading back the XML package files the builder produces. Helpers
 * build small PDFs with PDFBox, convert them in complete or partial mode and map each written file
 * name to its parsed root element. The remaining tests call single PdfModelConverter, ValidPeriod,
 * PdfImportService and builder methods with hand-made inputs.
 */
package com.yh.zenrovo.engine.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.common.TaskState;
import com.yh.zenrovo.core.ProcessType;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.engine.service.pdf2.PdfImportService;
import com.yh.zenrovo.engine.service.pdfmodel.PdfModelConverter;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceGray;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.junit.jupiter.api.Test;
import org.norrilia.core.action.kind.jump.Destination;
import org.norrilia.core.graph.path.FillRule;
import org.norrilia.core.structure.body.info.DocInfo;
import org.norrilia.core.structure.document.permission.ValidPeriod;

/**
 * Rules the PDF to OFD job rests on, run through the converter and builder without the web layer.
 */
class PdfToOfdRulesTest {

    /** Converts the PDF with a local cache and answers the package files the builder writes. */
    static List<CacheData> output(byte[] pdf, boolean completeMode, PdfImportService converter) {
        // Each run gets its own cache and a key prefix made unique by the nano clock, so runs do
        // not see each other's entries.
        CacheService cache = new CacheService();
        CacheKeys keys = new CacheKeys("r" + System.nanoTime());
        ConvertContext context = new ConvertContext();
        context.setCompleteMode(completeMode);
        OfdDocumentBuilder builder = new OfdDocumentBuilder();
        // The builder and the converter are handed the same cache before init and convert run, so
        // what the converter produces lands where the builder reads its output.
        builder.cache = cache;
        builder.init(context, keys);
        converter.cache = cache;
        converter.convert(context, keys, pdf, builder);
        return builder.getOutput();
    }

    /** The package files by name. */
    private static Map<String, Element> convert(byte[] pdf, boolean completeMode) throws Exception {
        Map<String, Element> files = new HashMap<>();
        for (CacheData d : output(pdf, completeMode, new PdfImportService())) {
            // Every output entry holds a FileEntry; its bytes are parsed as XML and stored under
            // the file name, a later file with the same name replacing an earlier one.
            FileEntry f = (FileEntry) d.getObject();
            files.put(f.getName(), new SAXReader().read(new ByteArrayInputStream(f.getData())).getRootElement());
        }
        return files;
    }

    /**
     * Builds a one-page PDF at PDFBox's default page size, setting the Title only for a non-null
     * title so the no-info case can be made.
     */
    private static byte[] pdf(String title) throws Exception {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            if (title != null) doc.getDocumentInformation().setTitle(title);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            doc.save(out);
            return out.toByteArray();
        }
    }

    @Test
    void pdfWithoutInfoGetsDefaultsAndNoPermissionsWithoutPreferences() throws Exception {
        // Complete mode with no document info: the builder must supply a creator, today's ISO date
        // and a 32-character DocID itself, and leave Title and Permissions out.
        Map<String, Element> files = convert(pdf(null), true);
        Element info = files.get("OFD.xml").element("DocBody").element("DocInfo");
        assertEquals("ExampleCo", info.elementText("Creator"));
        assertEquals(LocalDate.now().toString(), info.elementText("CreationDate"));
        assertEquals(32, info.elementText("DocID").length());
        assertNull(info.element("Title"));
        Element document = files.get("Doc_0/Document.xml");
        assertNull(document.element("Permissions"));
        // Letter size in millimetres
        assertEquals("0 0 215.9 279.4", document.element("CommonData").element("PageArea").elementText("PhysicalBox"));
    }

    @Test
    void encryptedPdfKeepsItsPermissionsWithoutPreferences() throws Exception {
        // Encrypts with an owner password, an empty user password and printing switched off; the
        // converter has to carry that flag into Print Printable even with no preferences set.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            AccessPermission ap = new AccessPermission();
            ap.setCanPrint(false);
            doc.protect(new StandardProtectionPolicy("owner", "", ap));
            doc.save(out);
        }
        Element permissions = convert(out.toByteArray(), true).get("Doc_0/Document.xml").element("Permissions");
        assertEquals("false", permissions.element("Print").attributeValue("Printable"));
    }

    @Test
    void partialModeKeepsAmpersandOnceEscaped() throws Exception {
        // Partial mode with a title holding & and <: reading the written XML back must give the
        // raw title, which holds only if the text was escaped exactly once, since a second escape
        // would read back as &amp;. The creator expected here also differs from the complete-mode
        // default.
        Element info = convert(pdf("A & B <c>"), false).get("OFD.xml").element("DocBody").element("DocInfo");
        assertEquals("A & B <c>", info.elementText("Title"));
        assertEquals("YH", info.elementText("Creator"));
    }

    @Test
    void failedConversionMarksTheTaskFailedAndWritesNothing() {
        // Runs no conversion: after init with an empty context, the main sub-task is reported done
        // with success false, and the builder must store the failed state under the failed status
        // key and produce no files.
        CacheService cache = new CacheService();
        CacheKeys keys = new CacheKeys("f" + System.nanoTime());
        OfdDocumentBuilder builder = new OfdDocumentBuilder();
        builder.cache = cache;
        builder.init(new ConvertContext(), keys);
        builder.onSubTaskDone(ProcessType.MAIN.getCode(), Collections.singletonList(new SubTask(0, ProcessType.MAIN.getCode())), false);
        assertEquals(TaskState.failed, cache.get(keys.statusKey(TaskState.failed).getId()).getObject());
        assertTrue(builder.getOutput().isEmpty());
    }

    @Test
    void fillRuleFollowsPdfBoxWindingConstants() {
        // java.awt.geom.PathIterator: WIND_EVEN_ODD = 0 (f*), WIND_NON_ZERO = 1 (f)
        assertEquals(FillRule.Even_Odd, PdfModelConverter.toFillRule(0));
        assertEquals(FillRule.NonZero, PdfModelConverter.toFillRule(1));
    }

    @Test
    void deviceGrayColorSpaceGetsItsType() {
        // PDFBox's DeviceGray space must come back as an element whose Type attribute is GRAY.
        assertEquals("GRAY", PdfModelConverter.toColorSpace(PDDeviceGray.INSTANCE, 1).attributeValue("Type"));
    }

    @Test
    void xyzZoomIsAFactorAndUnsetZoomIsLeftOut() throws Exception {
        try (PDDocument doc = new PDDocument()) {
            doc.addPage(new PDPage());
            // Page 0 is mapped to page ID 7 through the ids map; a zoom of 2 is written as the
            // factor 2, and once the zoom is set to -1 the Zoom attribute must be missing.
            PDPageXYZDestination xyz = new PDPageXYZDestination();
            xyz.setPage(doc.getPage(0));
            xyz.setZoom(2);
            Map<Integer, Object> ids = Collections.singletonMap(0, 7L);
            Destination dest = PdfModelConverter.toDestination(doc, xyz, ids);
            assertEquals("2", dest.attributeValue("Zoom"));
            assertEquals("7", dest.attributeValue("PageID"));
            xyz.setZoom(-1);
            assertNull(PdfModelConverter.toDestination(doc, xyz, ids).attributeValue("Zoom"));
        }
    }

    @Test
    void validPeriodUsesTheTwentyFourHourClock() {
        // A midnight start must print hour 00 and a 15:30 end hour 15, which tells a 24-hour
        // pattern from a 12-hour one, where these would read 12 and 03.
        ValidPeriod period = new ValidPeriod(LocalDateTime.of(2024, 1, 5, 0, 0), LocalDateTime.of(2024, 1, 5, 15, 30));
        assertEquals("2024-01-05T00:00:00", period.attributeValue("StartDate"));
        assertEquals("2024-01-05T15:30:00", period.attributeValue("EndDate"));
    }

    @Test
    void loneCustomDataKeepsItsName() throws Exception {
        // A lone CustomData element, not wrapped in CustomDatas, is applied to a fresh DocInfo;
        // its Name attribute and text must both reach the CustomDatas list.
        Element e = new SAXReader().read(new ByteArrayInputStream("<CustomData Name=\"dept\">Sales</CustomData>".getBytes()))
                .getRootElement();
        DocInfo info = new DocInfo();
        new PdfImportService().applyInfoElement(e, info);
        assertEquals("dept", info.getCustomDatas().element("CustomData").attributeValue("Name"));
        assertEquals("Sales", info.getCustomDatas().element("CustomData").getText());
    }
}
