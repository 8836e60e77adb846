/*
 * Loads a native converter library and forwards conversion and machine-information calls to a
 * FastConverJNI object. The first constructor call finds the library. When the classes sit in a
 * folder, the library is loaded from the classes root. When they are packed, it is copied out of
 * the jar, possibly through nested jars, into a temp file, and that file is loaded with
 * System.load. initFastConver passes the image folder and the UTF-8 config text to the native
 * side, and convert passes the task data. The load flag is shared by all instances, and each
 * instance has its own JNI object.
 */
package com.zenrovo.gentemplate;

import com.zenrovo.gentemplate.model.Attachments;
import com.zenrovo.gentemplate.model.MetaData;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

public class FastConver {

    FastConverJNI convertJni = new FastConverJNI();


    /**
     * Static, so only the first successful constructor loads the library; a failed load leaves it
     * false, and the next construction tries again.
     */
    static Boolean isLoadDll = false;

    public FastConver() {

        // The library is loaded once per JVM. A failed load throws, so no converter is built
        // without its library.
        if (false == isLoadDll) {
            try {
                loadDll();
                isLoadDll = true;
            } catch (IOException e) {
                // Wrapping the error as unchecked keeps the constructor free of a throws clause;
                // isLoadDll stays false.
                throw new UncheckedIOException(e);
            }
        }
    }

    public void initFastConver(String inImageFolder, byte[] configData) throws IOException {
        String configDataStr = byteToString(configData);
        int ret = convertJni.initConverter(inImageFolder, configDataStr);
        // A negative return is only printed to stderr, and the method still returns normally.
        if (ret < 0) {
            System.err.println("init converter error");
        }
    }

    public void finalizeConverter() {
        convertJni.finalizeConverter();
    }

    public byte[] convert(String taskId, byte[] outOfdData, byte[] inHtmlData, List<MetaData> metaDataList, List<Attachments> attachmentDataList, long signSealId) throws IOException {
        return convertJni.convert(taskId, outOfdData, inHtmlData, metaDataList, attachmentDataList, signSealId);
    }

    public String getErrMessage(int errCode) {
        return convertJni.getErrMessage(errCode);
    }

    public String getLastError() {
        return convertJni.getLastError();
    }

    public String getVersion() {
        return convertJni.getVersion();
    }

    public String getMacAddr() {
        return convertJni.getMacAddr();
    }

    public String getCpuSerial() {
        return convertJni.getCpuSerial();
    }

    public String getMainBoardSerial() {
        return convertJni.getMainBoardSerial();
    }

    public String getMachineCode() {
        return convertJni.getMachineCode();
    }

    /**
     * Null or empty input gives an empty string. UTF-8 is supported by every JVM, so the catch
     * branch does not run in practice.
     */
    private static String byteToString(byte[] bb) {
        if (null == bb || bb.length == 0) {
            return "";
        }
        String strContent = "";
        try {
            strContent = new String(bb, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return strContent;
    }

    private boolean isWindows() {
        return System.getProperty("os.name").toLowerCase().indexOf("windows") >= 0;
    }

    private boolean isMips() {
        return System.getProperty("os.arch").toLowerCase().indexOf("mips") >= 0;
    }

    private boolean is64bit() {
        return System.getProperty("os.arch").toLowerCase().contains("64");
    }

    /**
     * Example: a MIPS Linux host gives converter_mips.so and an x86 Windows host gives
     * converter.dll. The arch part is added first, so the suffix always ends the name.
     */
    private String getLibraryName() {
        String libraryName = "converter";
        String suffixWin = ".dll";
        String suffixLinux = ".so";
        String archMips = "_mips";
        // 处理平台相关的东西
        if (isMips()) {
            libraryName += archMips;
        }
        //处理平台相关的东西
        libraryName += isWindows() ? suffixWin : suffixLinux;
        return libraryName;
    }

    private File fileCopy(InputStream injar, String target) throws IOException {
        //读入流
        injar = new BufferedInputStream(injar);

        // target must contain a '.', otherwise substring(-1) throws.
        int pos = target.lastIndexOf('.');

        // 创建一个临时dll目标文件
        // The suffix keeps the ".dll" or ".so" extension on the temp file.
        String suffix = target.substring(pos);
        // The whole target name is also the prefix, so converter.so gives a temp file like
        // converter.so<random>.so.
        File tempLibrary = File.createTempFile(target, suffix);
        //写入流
        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(tempLibrary));
        byte[] buffer = new byte[1024];
        int len;

        //写入目标文件
        try {
            // Copies in 1024-byte chunks until read returns -1. The finally block closes both
            // streams even if a write fails.
            while ((len = injar.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            injar.close();
            out.close();
        }
        return tempLibrary;
    }

    /**
     * Given a path like /app/outer.jar!/inner.jar!/co, it cuts at each '!' and skips the "!/" that
     * follows. The map then holds 0: /app/outer.jar, 1: inner.jar, 2: the library name. Each step
     * opens the jar at i and extracts entry i+1 to a temp file. A step that is not the last
     * replaces entry i+1 with that temp path, so the next step opens it as a jar. The last temp
     * path is returned.
     */
    private String getDll(String osDescription) throws IOException {
        // map 臨時文件，標準庫等存放
        Map<Integer, String> map = new HashMap<Integer, String>();

        // string折分，用！隔開
        int index = 0;
        //逐步解析得到的绝对路径，保存在map中
        while (osDescription.indexOf('!') >= 0) {
            String jarFileName = osDescription.substring(0, osDescription.indexOf('!'));
            map.put(index, jarFileName);
            osDescription = osDescription.substring(osDescription.indexOf('!') + 2);
            index++;
        }
        // 最終需要拷貝dll的jar包.dll,.so的文件名
        map.put(map.size(), getLibraryName());

        //文件copy，并将copy的文件地址保存在map中
        String targetdll = null;
        // With no '!' in the input, the map holds only the library name, the loop does not run,
        // and null is returned.
        for (int i = 0; i < map.size() - 1; i++) {
            JarFile jarFile = new JarFile(map.get(i));
            File tempLibrary;
            try {
                JarEntry jarEntry = jarFile.getJarEntry(map.get(i + 1));
                // 创建一个临时dll目标文件
                tempLibrary = fileCopy(jarFile.getInputStream(jarEntry), map.get(i + 1));
            } finally {
                jarFile.close();
            }
            // 退出时删除
            tempLibrary.deleteOnExit();

            // 最后一个 需要拷贝出临时的文件 ，其它的直接存在map里备以后解析
            if (i == map.size() - 2) {
                targetdll = tempLibrary.toString();
            } else {
                map.put(i + 1, tempLibrary.toString());
            }

        }

        return targetdll;
    }

    /**
     * Expects the class to sit inside a jar whose resource URL starts with "file:", or in a plain
     * class folder holding the library at its root. In a jar, cutting 22 characters from the
     * package path leaves the jar path, "!/" and two letters that getDll passes over.
     */
    private void loadDll() throws IOException {
        // 获取 .class 路径，URL 转义（如空格 %20）还原，'+' 保持原样
        URL classUrl = FastConver.class.getResource("");
        // '+' is escaped first because URLDecoder turns a bare '+' into a space.
        String sourceFolder = URLDecoder.decode(classUrl.getPath().replace("+", "%2B"), "UTF-8");
        // A folder URL ends in com/zenrovo/gentemplate/, which is 24 characters. Dropping them
        // turns /app/classes/com/zenrovo/gentemplate/ into /app/classes/ and then
        // /app/classes/converter.so.
        if ("file".equals(classUrl.getProtocol())) {
            // 类在目录中（未打成 jar）：去掉包名路径 com/zenrovo/gentemplate/，直接加载目录根下的库
            System.load(sourceFolder.substring(0, sourceFolder.length() - 24) + getLibraryName());
            return;
        }
        // 前5位是file: 去掉
        sourceFolder = sourceFolder.substring(5);
        // 去掉包名路径
        sourceFolder = sourceFolder.substring(0, sourceFolder.length() - 22);

        // For a jar at /app/lib.jar, the path is now /app/lib.jar!/co. getDll extracts the library
        // from it and returns the temp file's path for System.load.
        System.load(getDll(sourceFolder));
    }
}
