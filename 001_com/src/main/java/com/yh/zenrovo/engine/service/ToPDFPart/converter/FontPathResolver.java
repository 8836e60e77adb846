/*
 * Maps an OFD font name to a local font file path through an index from normalized names to
 * absolute paths, built once per process. The index is filled by recursively scanning fixed Linux,
 * Windows and macOS font folders. Each TrueType or OpenType file is registered under its file name
 * and its name-table entries, and each collection only under full and PostScript names. A lookup
 * tries the given name, then a built-in Chinese-to-English alias, and returns null on a miss.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.fontbox.ttf.NameRecord;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeCollection;
import org.apache.fontbox.ttf.TrueTypeFont;

/**
 * 按 OFD 字体名查找本机字体文件
 * <p>
 * 扫描常见字体目录，按字体名称表（族名、全名、PostScript 名）或文件名匹配。
 * 找不到时返回 null，调用方改用默认字体（SimSun 资源）。
 */
public class FontPathResolver
{
    // 常见中文字体名到英文名
    private static final Map<String, String> ALIASES = new HashMap<>();

    static
    {
        // Aliases are matched against the trimmed input, so "宋体 " with a trailing space still maps
        // to "SimSun".
        ALIASES.put("宋体", "SimSun");
        ALIASES.put("新宋体", "NSimSun");
        ALIASES.put("黑体", "SimHei");
        ALIASES.put("楷体", "KaiTi");
        ALIASES.put("仿宋", "FangSong");
        ALIASES.put("微软雅黑", "Microsoft YaHei");
    }

    // 小写名称到字体文件，扫描一次
    private static Map<String, String> fontIndex;

    public static String findFontFile(String fontFamily)
    {
        if (fontFamily == null || fontFamily.trim().isEmpty())
        {
            return null;
        }
        Map<String, String> index = getIndex();
        // key removes spaces and lowercases the name, so "Microsoft YaHei" and "microsoftyahei"
        // find the same entry.
        String path = index.get(key(fontFamily));
        if (path == null && ALIASES.containsKey(fontFamily.trim()))
        {
            // The alias is tried only when the direct name misses.
            path = index.get(key(ALIASES.get(fontFamily.trim())));
        }
        return path;
    }

    private static String key(String name)
    {
        // Only the space character is removed; tabs and hyphens stay. For example "Times New
        // Roman" becomes "timesnewroman".
        return name.replace(" ", "").toLowerCase(Locale.ROOT);
    }

    private static synchronized Map<String, String> getIndex()
    {
        if (fontIndex == null)
        {
            // A LinkedHashMap filled with putIfAbsent keeps the first path seen for each name, so
            // folders earlier in the list win over later ones.
            Map<String, String> index = new LinkedHashMap<>();
            List<File> dirs = new ArrayList<>();
            String home = System.getProperty("user.home");
            dirs.add(new File("/usr/share/fonts"));
            dirs.add(new File("/usr/local/share/fonts"));
            dirs.add(new File(home, ".fonts"));
            dirs.add(new File(home, ".local/share/fonts"));
            dirs.add(new File("C:/Windows/Fonts"));
            dirs.add(new File("/Library/Fonts"));
            dirs.add(new File("/System/Library/Fonts"));
            for (File dir : dirs)
            {
                scan(dir, index);
            }
            fontIndex = index;
        }
        return fontIndex;
    }

    private static void scan(File dir, Map<String, String> index)
    {
        File[] files = dir.listFiles();
        // listFiles returns null for a missing or unreadable folder, which is then skipped.
        if (files == null)
        {
            return;
        }
        for (File file : files)
        {
            if (file.isDirectory())
            {
                scan(file, index);
                continue;
            }
            String name = file.getName().toLowerCase(Locale.ROOT);
            try
            {
                if (name.endsWith(".ttc") || name.endsWith(".otc"))
                {
                    // 集合文件只按名称表的全名（ID 4）和 PostScript 名（ID 6）登记，调用方按这两项取其中的字体
                    try (TrueTypeCollection ttc = new TrueTypeCollection(file))
                    {
                        ttc.processAllFonts(font -> addNames(font, file, index, true));
                    }
                }
                else if (name.endsWith(".ttf") || name.endsWith(".otf"))
                {
                    // The file name without its four-character extension is registered first, so
                    // "simhei.ttf" is found by "SimHei" even without a usable name table.
                    index.putIfAbsent(key(name.substring(0, name.length() - 4)), file.getAbsolutePath());
                    TrueTypeFont font = new TTFParser(false, true).parse(file);
                    try
                    {
                        addNames(font, file, index, false);
                    }
                    finally
                    {
                        // Closing in finally releases the file even when reading names fails.
                        font.close();
                    }
                }
            }
            catch (Exception e)
            {
                // 无法读取的字体文件跳过
            }
        }
    }

    private static void addNames(TrueTypeFont font, File file, Map<String, String> index, boolean fullNamesOnly)
            throws IOException
    {
        // A font without a naming table adds no names beyond what the file name already gave.
        if (font.getNaming() == null)
        {
            return;
        }
        for (NameRecord record : font.getNaming().getNameRecords())
        {
            int id = record.getNameId();
            // Records with a null string are skipped. Family names are added only when
            // fullNamesOnly is false, that is, for single-font files.
            if (record.getString() != null && (id == NameRecord.NAME_FULL_FONT_NAME || id == NameRecord.NAME_POSTSCRIPT_NAME
                    || (!fullNamesOnly && id == NameRecord.NAME_FONT_FAMILY_NAME)))
            {
                index.putIfAbsent(key(record.getString()), file.getAbsolutePath());
            }
        }
    }
}
