/*
 * Runs on the built jar. The first test initialises FastConver on a missing folder and then on an
 * existing one, reading each outcome from getLastError. The second loads FastConver afresh from
 * the classes folder and from a copy of the jar under a path containing a space.
 */
package com.zenrovo.example;

import com.zenrovo.gentemplate.FastConver;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Runs on the packaged jar (failsafe), from which FastConver loads converter.so. Kept outside
 * FastConver's package: FastConver finds its jar through its package folder, which must not also
 * exist among the test classes.
 */
class FastConverIT {

    @Test
    void loadsFromJarInitsOnFolderAndConvertsNothing(@TempDir Path folder) throws Exception {
        FastConver conver = new FastConver();
        conver.initFastConver(folder.resolve("missing").toString(), null);
        assertEquals("image folder does not exist", conver.getLastError());
        conver.initFastConver(folder.toString(), null);
        assertEquals("success", conver.getLastError());

        // convert answers null here, and the reason is read from getLastError rather than from an
        // exception.
        assertNull(conver.convert("t1", null, "<html/>".getBytes(), new ArrayList<>(), new ArrayList<>(), 0));
        assertTrue(conver.getLastError().contains("converts nothing"));
        assertEquals("", conver.getMachineCode());
    }

    @Test
    void loadsFromClassFolderAndFromJarUnderFolderWithSpace(@TempDir Path folder) throws Exception {
        // The jar path comes from FastConver's code source, and toURI decodes escapes such as %20
        // that the raw URL would keep.
        Path jar = Paths.get(FastConver.class.getProtectionDomain().getCodeSource().getLocation().toURI());
        Path spaced = Files.createDirectories(folder.resolve("with space")).resolve(jar.getFileName());
        Files.copy(jar, spaced);
        for (Path classPath : new Path[] {jar.resolveSibling("classes"), spaced}) {
            // A null parent keeps the application class loader out, so FastConver is defined anew
            // from each location and has to find its library from there.
            try (URLClassLoader loader = new URLClassLoader(new URL[] {classPath.toUri().toURL()}, null)) {
                Object conver = loader.loadClass(FastConver.class.getName()).getConstructor().newInstance();
                // Reflection is needed because the class from the new loader is not the FastConver
                // type this test compiled against, and the class path serves as the failure
                // message.
                assertEquals("converter stand-in 1.0.0", conver.getClass().getMethod("getVersion").invoke(conver), classPath.toString());
            }
        }
    }
}
