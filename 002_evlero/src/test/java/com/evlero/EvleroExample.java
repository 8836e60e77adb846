/*
 * Builds an in-memory OFD package in ofdPackage and hands it to the native converter, printing
 * each answer. EvleroTest reuses ofdPackage as its input. The package is the bare minimum the
 * converter opens: OFD.xml points at Doc_0/Document.xml, which lists each page's content part.
 */
package com.evlero;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Example: loads libevlero.so (from java.library.path), tries the licence unlock, opens a small
 * OFD package and renders its first page.
 */
public class EvleroExample {

    public static void main(String[] args) throws IOException {
        // The library has to be loaded before any Module or OFDConv call.
        System.loadLibrary("evlero");
        System.out.println("Module.Unlock: " + new Module().Unlock("app", "key") + " (refused)");
        OFDConv conv = new OFDConv();
        byte[] ofd = ofdPackage(2);
        System.out.println("Open: " + conv.Open(ofd, ofd.length));
        System.out.println("pages: " + conv.CountPage());
        // ToImage returns encoded image bytes that ImageIO decodes; this renders page 0 at 96 dpi.
        BufferedImage page = ImageIO.read(new ByteArrayInputStream(conv.ToImage(0, 96)));
        System.out.println("page 0 at 96 dpi: " + page.getWidth() + " x " + page.getHeight() + " px");
        // delete is called once, after the last use of conv.
        conv.delete();
    }

    /** A minimal OFD package with one document of the given number of pages. */
    static byte[] ofdPackage(int pages) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(out)) {
            put(zip, "OFD.xml", "<ofd:OFD xmlns:ofd=\"http://www.ofdspec.org/2016\" Version=\"1.0\" DocType=\"OFD\">"
                    + "<ofd:DocBody><ofd:DocRoot>Doc_0/Document.xml</ofd:DocRoot></ofd:DocBody></ofd:OFD>");
            StringBuilder list = new StringBuilder();
            // Page IDs start at 1 while folders count from 0, so page 0 gets ID 1 and
            // Pages/Page_0/Content.xml.
            for (int i = 0; i < pages; i++) {
                list.append("<ofd:Page ID=\"").append(i + 1).append("\" BaseLoc=\"Pages/Page_").append(i).append("/Content.xml\"/>");
                // Each page is an empty Page element, so the rendered pages are blank.
                put(zip, "Doc_0/Pages/Page_" + i + "/Content.xml", "<ofd:Page xmlns:ofd=\"http://www.ofdspec.org/2016\"/>");
            }
            // Document.xml is written after the loop because it needs the full page list, and its
            // BaseLoc paths are relative to Doc_0.
            put(zip, "Doc_0/Document.xml", "<ofd:Document xmlns:ofd=\"http://www.ofdspec.org/2016\"><ofd:CommonData>"
                    + "<ofd:PageArea><ofd:PhysicalBox>0 0 210 297</ofd:PhysicalBox></ofd:PageArea></ofd:CommonData>"
                    + "<ofd:Pages>" + list + "</ofd:Pages></ofd:Document>");
        }
        // The bytes are read only after try-with-resources has closed the zip, which writes the
        // central directory a reader needs.
        return out.toByteArray();
    }

    private static void put(ZipOutputStream zip, String name, String xml) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(xml.getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
    }
}
