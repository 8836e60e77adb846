/*
 * Exercises the sign, removeSeal, checkSignature, checkSeal, getSeal and getSignature tasks on
 * /task against a running server. A one-page OFD package is built in memory as a sorted map from
 * entry name to bytes. It is zipped to a temp file whose path goes into the task XML, and the
 * answer is either unzipped back into such a map or read as UTF-8 text. Tests chain requests: a
 * package signed by one call is altered in the map and posted again, so the tamper checks and
 * re-signing run on real signing output.
 */
package com.yh.zenrovo.engine.service.merge;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.TreeMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.ResponseEntity;

/**
 * 签章、删除签章、验证与查询，经 POST /task
 */
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT)
class SignatureHandlerTest {
    /**
     * Namespace declaration spliced into the root element of each hand-built XML part.
     */
    private static final String NS = "xmlns:ofd=\"http://www.ofdspec.org/2016\"";
    /**
     * A seal with empty certificate content, stamped 40 x 40 at X 20, Y 30 on page 1. Several
     * tests reuse it for first and repeated signing.
     */
    private static final String SEAL = "<SealElement><SealConfig><Certificate><Content></Content></Certificate></SealConfig>"
            + "<StampPosition X=\"20\" Y=\"30\" Width=\"40\" Height=\"40\" PageNum=\"1\"/></SealElement>";

    @Autowired
    private TestRestTemplate rest;

    /**
     * One directory per test. post creates a new uniquely named file in it for every request, so
     * chained requests never overwrite each other's input.
     */
    @TempDir
    Path dir;

    /** 一页的 OFD 包 */
    private static Map<String, byte[]> plainOfd() {
        // TreeMap keeps entries in name order, so the zip is written in a fixed order and key sets
        // compare predictably.
        Map<String, byte[]> files = new TreeMap<>();
        files.put("OFD.xml", ("<ofd:OFD " + NS + " Version=\"1.1\" DocType=\"OFD\"><ofd:DocBody><ofd:DocInfo><ofd:DocID>d1</ofd:DocID>"
                + "</ofd:DocInfo><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>").getBytes(StandardCharsets.UTF_8));
        // The single page has ID 2, which the signature's PageRef is expected to point to.
        // MaxUnitID 3 matches the highest ID used in the package: layer 1, page 2, path 3.
        files.put("Doc_0/Document.xml", ("<ofd:Document " + NS + "><ofd:CommonData><ofd:MaxUnitID>3</ofd:MaxUnitID><ofd:PageArea>"
                + "<ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea></ofd:CommonData><ofd:Pages>"
                + "<ofd:Page ID=\"2\" BaseLoc=\"Pages/Page_0/Content.xml\"/></ofd:Pages></ofd:Document>").getBytes(StandardCharsets.UTF_8));
        // The path's Boundary "10 10 50 20" is the exact text the tamper test edits.
        files.put("Doc_0/Pages/Page_0/Content.xml", ("<ofd:Page " + NS + "><ofd:Content><ofd:Layer ID=\"1\"><ofd:PathObject ID=\"3\" "
                + "Boundary=\"10 10 50 20\"><ofd:AbbreviatedData>M 0 0 L 50 0 L 50 20 C</ofd:AbbreviatedData></ofd:PathObject>"
                + "</ofd:Layer></ofd:Content></ofd:Page>").getBytes(StandardCharsets.UTF_8));
        return files;
    }

    private static byte[] zip(Map<String, byte[]> files) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory. The byte array is read only
        // after the try block, because before that it would not hold a complete zip.
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            for (Map.Entry<String, byte[]> e : files.entrySet()) {
                // putNextEntry closes the previous entry before starting the next.
                zip.putNextEntry(new ZipEntry(e.getKey()));
                zip.write(e.getValue());
            }
        }
        return out.toByteArray();
    }

    private static Map<String, byte[]> unzip(byte[] data) throws Exception {
        Map<String, byte[]> files = new TreeMap<>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(data));
        for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
            // ZipInputStream reports end of stream at the end of each entry, so this reads exactly
            // one entry's bytes.
            files.put(e.getName(), IOUtils.toByteArray(zip));
        }
        return files;
    }

    private ResponseEntity<byte[]> post(String method, Map<String, byte[]> ofd, String request) throws Exception {
        Path file = Files.createTempFile(dir, "a", ".ofd");
        Files.write(file, zip(ofd));
        String task = "<Task><Token>t1</Token><DocName>a.ofd</DocName><MethodName>" + method + "</MethodName><TargetType>ofd</TargetType>"
                + "<Attachs><Attach><File Format=\"ofd\"><FileLoc>" + file + "</FileLoc></File></Attach></Attachs>"
                + "<SignRequest>" + request + "</SignRequest></Task>";
        ResponseEntity<byte[]> answer = rest.postForEntity("/task", task, byte[].class);
        // The supplier decodes the body only when the status check fails, showing the server's
        // error text.
        assertEquals(200, answer.getStatusCodeValue(), () -> new String(answer.getBody(), StandardCharsets.UTF_8));
        return answer;
    }

    /**
     * For the check and query methods the body is plain text, either "true"/"false" or JSON.
     */
    private String answer(String method, Map<String, byte[]> ofd, String request) throws Exception {
        return new String(post(method, ofd, request).getBody(), StandardCharsets.UTF_8);
    }

    /**
     * Signs the plain package once with SEAL and returns the unzipped result.
     */
    private Map<String, byte[]> sealed() throws Exception {
        return unzip(post("sign", plainOfd(), SEAL).getBody());
    }

    /**
     * No null check is made, so a missing entry fails with a NullPointerException.
     */
    private static String text(Map<String, byte[]> files, String name) {
        return new String(files.get(name), StandardCharsets.UTF_8);
    }

    @Test
    void signAddsSignaturesAndSealFiles() throws Exception {
        Map<String, byte[]> signed = sealed();
        // The signature list must be registered in OFD.xml, and the new signature must have ID 2.
        assertTrue(text(signed, "OFD.xml").contains("Doc_0/Signs/Signatures.xml"));
        assertTrue(text(signed, "Doc_0/Signs/Signatures.xml").contains("ID=\"2\""));
        String signature = text(signed, "Doc_0/Signs/Sign_0/Signature.xml");
        // FileRef on the page content shows that the page is among the signed parts, which the
        // tamper test relies on.
        assertTrue(signature.contains("FileRef=\"Doc_0/Pages/Page_0/Content.xml\""));
        assertTrue(signature.contains("Doc_0/Signs/Sign_0/Seal.esl"));
        assertTrue(signature.contains("PageRef=\"2\""), signature);
        assertTrue(signed.containsKey("Doc_0/Signs/Sign_0/SignedValue.dat"));
        assertTrue(signed.containsKey("Doc_0/Signs/Sign_0/Seal.esl"));
    }

    @Test
    void checkSignatureHoldsUntilAPartIsAltered() throws Exception {
        Map<String, byte[]> signed = sealed();
        // An ID that matches no signature answers "false" rather than failing the request.
        assertEquals("true", answer("checkSignature", signed, "<CheckParams SignId=\"2\"/>"));
        assertEquals("false", answer("checkSignature", signed, "<CheckParams SignId=\"9\"/>"));
        // Changing one digit in a signed part must make the same signature check fail.
        signed.put("Doc_0/Pages/Page_0/Content.xml", text(signed, "Doc_0/Pages/Page_0/Content.xml")
                .replace("10 10 50 20", "10 10 50 21").getBytes(StandardCharsets.UTF_8));
        assertEquals("false", answer("checkSignature", signed, "<CheckParams SignId=\"2\"/>"));
    }

    @Test
    void checkSealHoldsUntilTheSealIsAltered() throws Exception {
        Map<String, byte[]> signed = sealed();
        assertEquals("true", answer("checkSeal", signed, "<CheckParams SignId=\"2\"/>"));
        byte[] seal = signed.get("Doc_0/Signs/Sign_0/Seal.esl");
        // Flips the lowest bit of the seal's last byte, a one-bit change that must break
        // checkSeal.
        seal[seal.length - 1] ^= 1;
        assertEquals("false", answer("checkSeal", signed, "<CheckParams SignId=\"2\"/>"));
    }

    @Test
    void getSealAndGetSignatureListTheProvider() throws Exception {
        // 一次请求先加签名（ID 1），再加印章（ID 3）
        Map<String, byte[]> signed = unzip(post("sign", plainOfd(), "<SignatureElement><SignConfig><Certificate><Content></Content>"
                + "</Certificate></SignConfig></SignatureElement>" + SEAL).getBody());
        // Single-quoted JSON is accepted by fastjson. Comparing parsed objects ignores key order
        // and whitespace.
        String provider = "{'company':'yh','providerName':'oesplugin','version':'4.0.14.4119'}";
        assertEquals(JSON.parseObject("{'3':" + provider + "}"), JSON.parseObject(answer("getSeal", signed, "")));
        assertEquals(JSON.parseObject("{'1':" + provider + "}"), JSON.parseObject(answer("getSignature", signed, "")));
        // Type 缺省即为 Seal
        signed.put("Doc_0/Signs/Signatures.xml", text(signed, "Doc_0/Signs/Signatures.xml").replace(" Type=\"Seal\"", "").getBytes(StandardCharsets.UTF_8));
        assertEquals(JSON.parseObject("{'3':" + provider + "}"), JSON.parseObject(answer("getSeal", signed, "")));
    }

    @Test
    void signAfterARemovedSignatureKeepsTheOthers() throws Exception {
        // Signing an already sealed package adds a second seal, Sign_1 with ID 4, beside Sign_0.
        Map<String, byte[]> signed = unzip(post("sign", sealed(), SEAL).getBody());
        // 第一个签名（ID 2，Sign_0）已被删去，剩 Sign_1（ID 4）
        signed.keySet().removeIf(name -> name.startsWith("Doc_0/Signs/Sign_0/"));
        // The pattern matches only a self-closing Signature element with ID 2, removing that entry
        // from the list.
        signed.put("Doc_0/Signs/Signatures.xml", text(signed, "Doc_0/Signs/Signatures.xml")
                .replaceFirst("<ofd:Signature ID=\"2\"[^>]*/>", "").getBytes(StandardCharsets.UTF_8));
        Map<String, byte[]> again = unzip(post("sign", signed, SEAL).getBody());
        // Re-signing must leave the remaining Sign_1 text unchanged. The new seal goes to the next
        // free folder, Sign_2, with ID 6 and an absolute BaseLoc.
        assertEquals(text(signed, "Doc_0/Signs/Sign_1/Signature.xml"), text(again, "Doc_0/Signs/Sign_1/Signature.xml"));
        assertTrue(text(again, "Doc_0/Signs/Signatures.xml").contains("ID=\"6\" Type=\"Seal\" BaseLoc=\"/Doc_0/Signs/Sign_2/Signature.xml\""));
        assertEquals("true", answer("checkSignature", again, "<CheckParams SignId=\"6\"/>"));
    }

    @Test
    void removeSealKeepsTheSignature() throws Exception {
        // RemoveSeal drops only Seal.esl and the stamp annotation. SignedValue.dat stays.
        Map<String, byte[]> left = unzip(post("removeSeal", sealed(), "<SignOptions RemoveSeal=\"true\"/>").getBody());
        assertFalse(left.containsKey("Doc_0/Signs/Sign_0/Seal.esl"));
        assertFalse(text(left, "Doc_0/Signs/Sign_0/Signature.xml").contains("StampAnnot"));
        assertTrue(left.containsKey("Doc_0/Signs/Sign_0/SignedValue.dat"));
    }

    @Test
    void removeSignatureDropsTheWholeSignature() throws Exception {
        Map<String, byte[]> left = unzip(post("removeSeal", sealed(), "<SignOptions RemoveSignature=\"true\"/>").getBody());
        // The entry set must equal the original package's exactly, so every Signs entry is gone,
        // and OFD.xml no longer refers to them.
        assertEquals(plainOfd().keySet(), left.keySet());
        assertFalse(text(left, "OFD.xml").contains("Signatures"));
    }
}
