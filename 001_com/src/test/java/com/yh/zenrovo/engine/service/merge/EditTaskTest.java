/*
 * Tests the edit method of /task against a running server, one test per BuildOptions operation:
 * removing, rotating, swapping and extracting pages, template pages, rectangle masks, inserting
 * pages from a second OFD, merging, and keeping an annotation list stored under another name. Each
 * test builds a task XML with one or two OFD attachments from the /edit test resources and posts
 * it. It then unzips the answer with ZipUtils and checks entries by path, and XML by substring or
 * by counting occurrences.
 */
package com.yh.zenrovo.engine.service.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.yh.zenrovo.common.util.ZipUtils;

import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * methodName edit through POST /task on a 12-page OFD (a.ofd, its pages without an Area of their own); b.ofd (2 pages, an image, an
 * annotated second page) is the document inserted or merged; c.ofd is b.ofd with its annotation list in Annots.xml.
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class EditTaskTest {
    /**
     * Bound to the server's random port, so "/task" resolves against it.
     */
    @Autowired
    private TestRestTemplate rest;

    /**
     * Resolves a file under /edit on the test classpath to an absolute path for FileLoc.
     * getResource returns null for a missing name, so a wrong name fails here with a
     * NullPointerException.
     */
    static String loc(String name) throws Exception {
        return Paths.get(EditTaskTest.class.getResource("/edit/" + name).toURI()).toString();
    }

    /** posts an edit of a.ofd (and b.ofd as second attachment) and unzips the answer */
    Map<String, byte[]> edit(String buildOptions, boolean withB) throws Exception {
        // withB adds b.ofd as the second attachment. Passing null for second means the task
        // carries a.ofd alone.
        return edit("a.ofd", buildOptions, withB ? "b.ofd" : null);
    }

    /**
     * first is always attached. second is optional, and the buildOptions XML is inserted verbatim
     * inside BuildOptions.
     */
    Map<String, byte[]> edit(String first, String buildOptions, String second) throws Exception {
        String attach = "<Attach><File Format=\"ofd\"><FileLoc>" + loc(first) + "</FileLoc></File></Attach>";
        if (second != null) {
            attach += "<Attach><File Format=\"ofd\"><FileLoc>" + loc(second) + "</FileLoc></File></Attach>";
        }
        // DocName stays a.ofd even when the first attachment is another file, such as c.ofd.
        String task = "<Task><Token>t1</Token><DocName>a.ofd</DocName><MethodName>edit</MethodName><TargetType>ofd"
                + "</TargetType><Attachs>" + attach + "</Attachs><BuildOptions>" + buildOptions + "</BuildOptions></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        assertEquals(200, answer.getStatusCodeValue());
        // The response body is a zip of the OFD package, or for Extract a zip whose entries are
        // themselves OFD zips.
        return ZipUtils.readZip(answer.getBody());
    }

    static String text(Map<String, byte[]> files, String name) {
        // The entry name doubles as the failure message, so a missing part is reported by its
        // path.
        assertNotNull(files.get(name), name);
        return new String(files.get(name), StandardCharsets.UTF_8);
    }

    /**
     * Pattern.quote makes part match literally. The -1 limit keeps trailing empty strings, so an
     * occurrence at the very end still counts: "a<b<" split on "<" gives ["a","b",""], length 3,
     * count 2. Without -1 the count would be 1.
     */
    static int count(String text, String part) {
        return text.split(java.util.regex.Pattern.quote(part), -1).length - 1;
    }

    @Test
    void removePagesIgnoresPagesBeyondTheEnd() throws Exception {
        // Only page 2 exists in the 12-page a.ofd, so 40 is ignored and 11 pages remain. Page 2
        // lives in the zero-based folder Page_1.
        Map<String, byte[]> files = edit("<RemovePages Range=\"2,40\"/>", false);
        String document = text(files, "Doc_0/Document.xml");
        assertEquals(11, count(document, "<ofd:Page "));
        assertFalse(document.contains("Page_1/Content.xml"));
        assertFalse(files.containsKey("Doc_0/Pages/Page_1/Content.xml"));
    }

    @Test
    void rotateSetsTheAreaRotate() throws Exception {
        // a.ofd's pages have no Area of their own, so the rotated page 1 (Page_0) is expected to
        // get an Area with Rotate 90 and the common 0 0 210 297 PhysicalBox. Page_1 must stay
        // without a Rotate attribute.
        Map<String, byte[]> files = edit("<Rotation Range=\"1\" Angle=\"90\"/>", false);
        assertTrue(text(files, "Doc_0/Pages/Page_0/Content.xml").contains("<ofd:Area Rotate=\"90.0\"><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox>"));
        assertFalse(text(files, "Doc_0/Pages/Page_1/Content.xml").contains("Rotate"));
    }

    @Test
    void swapExchangesTwoPages() throws Exception {
        // Swapping pages 1 and 3 moves each ID together with its BaseLoc, so the list starts with
        // ID 3, keeps ID 2 in the middle, and then has ID 1.
        String document = text(edit("<Swap FirstPage=\"1\" SecondPage=\"3\"/>", false), "Doc_0/Document.xml");
        assertTrue(document.contains("<ofd:Pages><ofd:Page ID=\"3\" BaseLoc=\"Pages/Page_2/Content.xml\"/>"
                + "<ofd:Page ID=\"2\" BaseLoc=\"Pages/Page_1/Content.xml\"/><ofd:Page ID=\"1\" "));
    }

    @Test
    void extractGivesOneOfdPerSegment() throws Exception {
        // Semicolons separate segments. Each segment becomes its own OFD, named after the segment
        // text, so "12;2-3" gives exactly two entries, "12.ofd" and "2-3.ofd".
        Map<String, byte[]> zip = edit("<Extract Range=\"12;2-3\"/>", false);
        assertEquals(2, zip.size());
        String twelve = text(ZipUtils.readZip(zip.get("12.ofd")), "Doc_0/Document.xml");
        assertTrue(twelve.contains("<ofd:Pages><ofd:Page ID=\"12\" BaseLoc=\"Pages/Page_11/Content.xml\"/></ofd:Pages>"));
        assertEquals(2, count(text(ZipUtils.readZip(zip.get("2-3.ofd")), "Doc_0/Document.xml"), "<ofd:Page "));
    }

    @Test
    void templatesMovePageContentIntoTemplatePages() throws Exception {
        // With a Form, page 1's content is expected to move into template page 301
        // (Templates/Template_0), leaving only a Template reference with no Content element on the
        // page. The form file itself is copied into Doc_0.
        Map<String, byte[]> files = edit("<Templates Form=\"" + loc("form.xml") + "\"/>", false);
        assertTrue(text(files, "Doc_0/Pages/Page_0/Content.xml").contains("<ofd:Template TemplateID=\"301\" ZOrder=\"Background\"/>"));
        assertFalse(text(files, "Doc_0/Pages/Page_0/Content.xml").contains("Content>"));
        assertTrue(text(files, "Doc_0/Templates/Template_0/Content.xml").contains(">Page 1<"));
        assertTrue(text(files, "Doc_0/Document.xml").contains("<ofd:TemplatePage ID=\"301\" BaseLoc=\"Templates/Template_0/Content.xml\"/>"));
        assertTrue(text(files, "Doc_0/form.xml").contains("<Form>"));
        // a mask on a page whose content moved into its template goes into a new layer
        files = edit("<Templates Form=\"" + loc("form.xml") + "\"/><RectMasks Range=\"1\"><Mask Color=\"#FF0000\" X=\"10\" Y=\"20\" Width=\"50\" Height=\"15\"/></RectMasks>", false);
        assertTrue(text(files, "Doc_0/Pages/Page_0/Content.xml").contains("Subtype=\"RectMask\""));
    }

    @Test
    void masksWithoutRangeGoOnEveryPage() throws Exception {
        // Without Range the mask goes on all 12 pages. "#FF0000" becomes the fill "255 0 0", and
        // the 50 x 15 rectangle is drawn from the object's own origin.
        Map<String, byte[]> files = edit("<RectMasks><Mask Color=\"#FF0000\" X=\"10\" Y=\"20\" Width=\"50\" Height=\"15\"/></RectMasks>", false);
        for (int i = 0; i < 12; i++) {
            String page = text(files, "Doc_0/Pages/Page_" + i + "/Content.xml");
            assertTrue(page.contains("<ofd:FillColor Value=\"255 0 0\"/><ofd:AbbreviatedData>M 0 0 L 50 0 L 50 15 L 0 15 C</ofd:AbbreviatedData>"));
        }
        assertTrue(text(files, "Doc_0/Document.xml").contains("<ofd:MaxUnitID>312</ofd:MaxUnitID>"));
    }

    @Test
    void pageRangeInsertsPagesWithNewIdsAndResources() throws Exception {
        // Pages 1-2 of b.ofd are inserted after page 1, giving 12 + 2 = 14 pages. The inserted
        // pages get new IDs 305 and 306 and folders Page_yh_3040 and Page_yh_3041, and MaxUnitID
        // becomes 311.
        Map<String, byte[]> files = edit("<PageRange InsertAt=\"1\" StartPage=\"1\" EndPage=\"2\"/>", true);
        String document = text(files, "Doc_0/Document.xml");
        assertEquals(14, count(document, "<ofd:Page "));
        assertTrue(document.contains("<ofd:Page ID=\"1\" BaseLoc=\"Pages/Page_0/Content.xml\"/><ofd:Page ID=\"305\" BaseLoc=\"Pages/Page_yh_3040/Content.xml\"/>"));
        assertTrue(document.contains("<ofd:MaxUnitID>311</ofd:MaxUnitID>"));
        // the inserted page refers to the renumbered font, image and draw parameter
        String page = text(files, "Doc_0/Pages/Page_yh_3040/Content.xml");
        // The copied font, image and draw parameter are renumbered to 301, 302 and 303, and the
        // inserted page's references must follow them.
        assertTrue(page.contains("DrawParam=\"303\"") && page.contains("Font=\"301\"") && page.contains("ResourceID=\"302\""));
        // The image file is renamed to carry its new resource ID.
        assertTrue(files.containsKey("Doc_0/Res/302img.png"));
        // this document's own draw parameters stay beside the copied font
        assertTrue(text(files, "Doc_0/PublicRes.xml").contains("<ofd:DrawParam ID=\"5\""));
        // the annotated page comes with its annotation
        assertTrue(text(files, "Doc_0/Annotations.xml").contains("<ofd:Page PageID=\"306\"><ofd:FileLoc>Pages/Page_yh_3041/Annotation.xml"));
        assertTrue(files.containsKey("Doc_0/Pages/Page_yh_3041/Content.xml"));
        assertTrue(files.containsKey("Doc_0/Pages/Page_yh_3041/Annotation.xml"));
    }

    @Test
    void mergeAppendsDocumentsOrAddsDocBodies() throws Exception {
        String file = "<File Index=\"1\"><FileLoc>" + loc("b.ofd") + "</FileLoc></File>";
        // Without SingleDocument, b.ofd's two pages are appended to Doc_0's 12, giving 14.
        Map<String, byte[]> files = edit("<Merge>" + file + "</Merge>", false);
        assertEquals(14, count(text(files, "Doc_0/Document.xml"), "<ofd:Page "));
        // With SingleDocument="true", b.ofd is expected to be added instead as its own DocBody,
        // Doc_1, holding its 2 pages.
        files = edit("<Merge SingleDocument=\"true\">" + file + "</Merge>", false);
        assertTrue(text(files, "OFD.xml").contains("<ofd:DocRoot>Doc_1/Document.xml</ofd:DocRoot>"));
        assertEquals(2, count(text(files, "Doc_1/Document.xml"), "<ofd:Page "));
    }

    @Test
    void annotationListUnderAnotherNameIsKept() throws Exception {
        // c.ofd is both the base document and the source of the inserted pages. The Annotations
        // reference must stay Annots.xml, and the list must gain the inserted page's new ID, 46,
        // beside page 2.
        Map<String, byte[]> files = edit("c.ofd", "<PageRange InsertAt=\"2\" StartPage=\"1\" EndPage=\"2\"/>", "c.ofd");
        assertTrue(text(files, "Doc_0/Document.xml").contains("<ofd:Annotations>Annots.xml</ofd:Annotations>"));
        String annotations = text(files, "Doc_0/Annots.xml");
        assertTrue(annotations.contains("<ofd:Page PageID=\"2\">") && annotations.contains("<ofd:Page PageID=\"46\">"), annotations);
        // Removing page 2 removes its entry from Annots.xml, leaving no Page entries.
        files = edit("c.ofd", "<RemovePages Range=\"2\"/>", null);
        assertFalse(text(files, "Doc_0/Annots.xml").contains("<ofd:Page "));
    }
}
