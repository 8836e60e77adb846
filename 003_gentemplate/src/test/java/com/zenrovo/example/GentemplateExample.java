package com.zenrovo.example;

import com.zenrovo.gentemplate.FastConver;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Example, run with the module's jar on the class path: FastConver copies converter.so out of the
 * jar and loads it; the converter is initialised on a folder (the first argument, else the temp
 * folder) and tries a conversion. Kept outside FastConver's package, whose folder FastConver
 * looks up to find its jar.
 */
public class GentemplateExample {

    public static void main(String[] args) throws Exception {
        // With no argument the temp folder is used, which always exists and so passes the folder
        // check.
        String folder = args.length > 0 ? args[0] : System.getProperty("java.io.tmpdir");
        FastConver conver = new FastConver();
        conver.initFastConver(folder, null);
        System.out.println("init " + folder + ": " + conver.getLastError());
        System.out.println("version: " + conver.getVersion());
        byte[] ofd = conver.convert("example", null, "<html><body>hello</body></html>".getBytes(StandardCharsets.UTF_8),
                new ArrayList<>(), new ArrayList<>(), 0);
        // A byte array prints only as its type and hash, and as null when nothing was converted.
        System.out.println("convert: " + ofd + ", error: " + conver.getLastError());
        // Called last, after every other call on the converter.
        conver.finalizeConverter();
    }
}
