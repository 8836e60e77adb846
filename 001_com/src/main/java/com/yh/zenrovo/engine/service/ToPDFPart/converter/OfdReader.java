/*
 * Reads an OFD package from a zip file fully into memory and builds one OfdDocument for each
 * DocBody in OFD.xml. Paths are normalized and resolved against the folder of the file that names
 * them, with a retry from the package root. For each document it merges public and then document
 * resources, records font and media file locations, and parses template pages, page annotations
 * and seals. Each document keeps the shared file map, so loadPages, openFont and getImageStreams
 * can read parts later. close clears the documents and drops the reader's file reference.
 */
package com.yh.zenrovo.engine.service.ToPDFPart.converter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;


import org.bouncycastle.asn1.ASN1Encodable;
import org.bouncycastle.asn1.ASN1Integer;
import org.bouncycastle.asn1.ASN1OctetString;
import org.bouncycastle.asn1.ASN1Primitive;
import org.bouncycastle.asn1.ASN1Sequence;
import org.bouncycastle.asn1.ASN1String;
import org.bouncycastle.asn1.ASN1TaggedObject;

import com.yh.zenrovo.common.util.ZipUtils;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Annotations;
import com.yh.zenrovo.engine.service.merge.BaseDocHandler;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Document;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.OFD;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Page;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.PageAnnot;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Pages;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Res;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Signature;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.Signatures;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.StampAnnot;
import com.yh.zenrovo.engine.service.ToPDFPart.ofdspec.TemplatePage;

/**
 * OFD包阅读器
 * <p>
 * 读入整个包（zip），解析 OFD.xml 和各文档的 Document.xml、资源、模板页、批注和签章。
 * 包内文件保存在各 OfdDocument 中，字体和图像按传入的文档读取。
 */
public class OfdReader
{

    /**
     * Documents are kept in OFD.xml order. load only appends, so calling it twice without close
     * keeps the earlier documents too.
     */
    private final List<OfdDocument> documents = new ArrayList<>();

    private Map<String, byte[]> files;

    /**
     * 读入OFD包并解析其中的文档
     */
    public void load(File ofdFile) throws Exception
    {
        // Each load starts a new map; documents from an earlier load keep their own reference to
        // the old one.
        files = new HashMap<>();
        for (Map.Entry<String, byte[]> entry : ZipUtils.readZip(Files.readAllBytes(ofdFile.toPath())).entrySet())
        {
            // Entry names are normalized, so "./Doc_0\Document.xml" is stored as
            // "Doc_0/Document.xml".
            files.put(normalize(entry.getKey()), entry.getValue());
        }

        OFD ofd = parse(files, "OFD.xml", OFD.class);
        for (OFD.DocBody docBody : ofd.getDocBody())
        {
            OfdDocument doc = new OfdDocument();
            doc.files = files;
            // DocRoot is resolved from the package root. For "Doc_0/Document.xml", docDir becomes
            // "Doc_0".
            String docRoot = resolve(files, "", docBody.getDocRoot());
            doc.docDir = parent(docRoot);
            doc.document = parse(files, docRoot, Document.class);

            Document.CommonData commonData = doc.document.getCommonData();
            if (commonData != null)
            {
                // Public resources are merged before document resources. lookupFont returns the
                // first match, so for an ID in both it finds the PublicRes font, while
                // resourceFiles holds the later DocumentRes path.
                List<String> resLocs = new ArrayList<>(commonData.getPublicRes());
                resLocs.addAll(commonData.getDocumentRes());
                for (String resLoc : resLocs)
                {
                    loadRes(doc, resolve(files, doc.docDir, resLoc));
                }
                for (TemplatePage templatePage : commonData.getTemplatePage())
                {
                    // Template pages are keyed by ID; a repeated ID keeps the last page parsed.
                    doc.templates.put(templatePage.getID(),
                            parse(files, resolve(files, doc.docDir, templatePage.getBaseLoc()), Page.class));
                }
            }

            if (doc.document.getAnnotations() != null)
            {
                // The Annotations.xml location is resolved against docDir. Each page's annotation
                // file is resolved against the folder of Annotations.xml instead.
                String annotsLoc = resolve(files, doc.docDir, doc.document.getAnnotations());
                Annotations annotations = parse(files, annotsLoc, Annotations.class);
                doc.annotations = new HashMap<>();
                for (Annotations.Page annotPage : annotations.getPage())
                {
                    doc.annotations.put(annotPage.getPageID(),
                            parse(files, resolve(files, parent(annotsLoc), annotPage.getFileLoc()), PageAnnot.class));
                }
            }

            if (docBody.getSignatures() != null)
            {
                // The signatures location comes from the DocBody and is resolved from the package
                // root, not from docDir.
                doc.seals = loadSeals(resolve(files, "", docBody.getSignatures()));
            }

            documents.add(doc);
        }
    }

    public List<OfdDocument> getDocuments()
    {
        return documents;
    }

    /**
     * 解析文档所有页面的 Content.xml，与 Pages 中的页面按下标一一对应
     */
    public List<Page> loadPages(OfdDocument doc) throws Exception
    {
        List<Page> pages = new ArrayList<>();
        // One Content.xml is parsed per Pages entry in order, so result index i matches entry i. A
        // missing page file throws and ends the whole call.
        for (Pages.Page page : doc.document.getPages().getPage())
        {
            pages.add(parse(doc.files, resolve(doc.files, doc.docDir, page.getBaseLoc()), Page.class));
        }
        return pages;
    }

    public void close()
    {
        // Documents already handed out still hold the file map; only this reader's references are
        // dropped.
        documents.clear();
        files = null;
    }

    /**
     * 在文档资源中查找字体，找不到时返回 null
     */
    public static Res.Fonts.Font lookupFont(OfdDocument doc, long fontId)
    {
        for (Object o : doc.resources.getChildren())
        {
            if (o instanceof Res.Fonts)
            {
                for (Res.Fonts.Font font : ((Res.Fonts) o).getFont())
                {
                    // The Long ID is unboxed for the comparison, and fonts without an ID are
                    // skipped.
                    if (font.getID() != null && font.getID() == fontId)
                    {
                        return font;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 嵌入字体文件的数据，字体没有 FontFile 时返回 null
     */
    public InputStream openFont(OfdDocument doc, long fontId) throws Exception
    {
        // A font without FontFile has no resourceFiles entry. files.get(null) then finds nothing,
        // because stored keys are always strings.
        byte[] data = doc.files.get(doc.resourceFiles.get(fontId));
        return data == null ? null : new ByteArrayInputStream(data);
    }

    /**
     * 图像资源的数据，键为格式（JBIG2 为 "jb2"，其他为 ImageIO 格式名），没有图像时返回 null
     */
    public Map<String, InputStream> getImageStreams(OfdDocument doc, Long resourceId) throws Exception
    {
        String path = doc.resourceFiles.get(resourceId);
        byte[] data = doc.files.get(path);
        if (data == null)
        {
            return null;
        }
        // The type is the lowercase extension, for example "Image_1.PNG" gives "png". A path
        // without a dot yields the whole lowercased path.
        String type = path.substring(path.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
        if (type.equals("jbig2"))
        {
            type = "jb2";
        }
        return Collections.singletonMap(type, new ByteArrayInputStream(data));
    }

    // 读取一个资源文件，合并到文档资源，并登记字体和多媒体文件的位置
    private void loadRes(OfdDocument doc, String resLoc) throws Exception
    {
        Res res = parse(files, resLoc, Res.class);
        // Files listed in a resource file are relative to its folder, or to its BaseLoc when one
        // is set. For example, "Doc_0/DocumentRes.xml" with BaseLoc "Res" uses "Doc_0/Res".
        String baseDir = parent(resLoc);
        if (res.getBaseLoc() != null)
        {
            baseDir = resolve(files, baseDir, res.getBaseLoc());
        }
        for (Object o : res.getChildren())
        {
            if (o instanceof Res.Fonts)
            {
                for (Res.Fonts.Font font : ((Res.Fonts) o).getFont())
                {
                    if (font.getFontFile() != null)
                    {
                        // A later resource file replaces an earlier path for the same ID.
                        doc.resourceFiles.put(font.getID(), resolve(files, baseDir, font.getFontFile()));
                    }
                }
            }
            else if (o instanceof Res.MultiMedias)
            {
                for (Res.MultiMedias.MultiMedia media : ((Res.MultiMedias) o).getMultiMedia())
                {
                    if (media.getMediaFile() != null)
                    {
                        doc.resourceFiles.put(media.getID(), resolve(files, baseDir, media.getMediaFile()));
                    }
                }
            }
            // Every child, not only fonts and media, is added to the merged resources in file
            // order.
            doc.resources.getChildren().add(o);
        }
    }

    // 读取签章列表，每个签章在每个盖章页面上一条记录
    private List<SealEntry> loadSeals(String signaturesLoc) throws Exception
    {
        List<SealEntry> seals = new ArrayList<>();
        Signatures signatures = parse(files, signaturesLoc, Signatures.class);
        for (Signatures.Signature entry : signatures.getSignature())
        {
            String signatureLoc = resolve(files, parent(signaturesLoc), entry.getBaseLoc());
            Signature signature = parse(files, signatureLoc, Signature.class);
            Signature.SignedInfo info = signature.getSignedInfo();

            // 印章图像：优先取 Seal.esl，否则取签名值中的印章
            Object[] picture = null;
            if (info.getSeal() != null && info.getSeal().getBaseLoc() != null)
            {
                // Seal.esl is tried first. The signed value is searched only when there is no seal
                // file or no picture was found in it.
                picture = findPicture(files.get(resolve(files, parent(signatureLoc), info.getSeal().getBaseLoc())));
            }
            if (picture == null && signature.getSignedValue() != null)
            {
                picture = findPicture(files.get(resolve(files, parent(signatureLoc), signature.getSignedValue())));
            }
            if (picture == null)
            {
                // A signature with no picture found produces no entries at all.
                continue;
            }

            // A LinkedHashMap keeps pages in first-stamp order. Several stamps on one page share
            // one entry that collects all their boundaries, while clip and picture come from the
            // first stamp.
            Map<Long, SealEntry> byPage = new LinkedHashMap<>();
            for (StampAnnot stampAnnot : info.getStampAnnot())
            {
                SealEntry seal = byPage.get(stampAnnot.getPageRef());
                if (seal == null)
                {
                    seal = new SealEntry();
                    seal.pageId = stampAnnot.getPageRef();
                    seal.type = (String) picture[0];
                    // Each page gets its own stream over the same bytes, so reading one does not
                    // use up another.
                    seal.data = new ByteArrayInputStream((byte[]) picture[1]);
                    seal.clip = stampAnnot.getClip();
                    byPage.put(seal.pageId, seal);
                }
                seal.boundaries.add(stampAnnot.getBoundary());
            }
            seals.addAll(byPage.values());
        }
        return seals;
    }

    // 在印章（SES_Seal）或签名值（SES_Signature）的 ASN.1 结构中查找印章图片：
    // SEQUENCE { type IA5String, data OCTET STRING, width INTEGER, height INTEGER }，返回 {类型, 数据}
    private static Object[] findPicture(byte[] der)
    {
        if (der == null)
        {
            return null;
        }
        try
        {
            // Any parse error yields null, so a malformed file counts as having no picture.
            return findPicture(ASN1Primitive.fromByteArray(der));
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static Object[] findPicture(ASN1Encodable node)
    {
        if (node instanceof ASN1TaggedObject)
        {
            // Tagged objects are unwrapped to their base object before matching.
            return findPicture(((ASN1TaggedObject) node).getBaseObject());
        }
        if (!(node instanceof ASN1Sequence))
        {
            return null;
        }
        ASN1Sequence seq = (ASN1Sequence) node;
        // The search is depth-first and takes the first sequence whose first four members are a
        // string, an octet string and two integers. The type is lowercased, so "PNG" becomes
        // "png".
        if (seq.size() >= 4 && seq.getObjectAt(0) instanceof ASN1String && seq.getObjectAt(1) instanceof ASN1OctetString
                && seq.getObjectAt(2) instanceof ASN1Integer && seq.getObjectAt(3) instanceof ASN1Integer)
        {
            String type = ((ASN1String) seq.getObjectAt(0)).getString().toLowerCase(Locale.ROOT);
            return new Object[] { type, ((ASN1OctetString) seq.getObjectAt(1)).getOctets() };
        }
        // Otherwise children are searched in order and the first hit is returned.
        for (ASN1Encodable child : seq)
        {
            Object[] found = findPicture(child);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }

    private static <T> T parse(Map<String, byte[]> files, String path, Class<T> type) throws Exception
    {
        byte[] data = files.get(path);
        if (data == null)
        {
            // A missing part fails the whole load, with its path in the message.
            throw new IOException("OFD part not found: " + path);
        }
        return BaseDocHandler.parseEntity(data, type);
    }

    // 包内路径：以 "/" 开头的从包根算起，否则相对 baseDir；找不到时再按包根试一次
    private static String resolve(Map<String, byte[]> files, String baseDir, String loc)
    {
        if (loc == null)
        {
            return null;
        }
        // With baseDir "Doc_0", "Pages/Page_0/Content.xml" becomes
        // "Doc_0/Pages/Page_0/Content.xml", and "/Doc_0/Res/a.ttf" becomes "Doc_0/Res/a.ttf". An
        // empty baseDir resolves from the root.
        String path = loc.startsWith("/") ? normalize(loc) : normalize(baseDir + "/" + loc);
        // If the relative path is absent but loc exists from the root, that path is used. If
        // neither exists, the relative path is returned and the later lookup finds nothing.
        if (!files.containsKey(path) && files.containsKey(normalize(loc)))
        {
            return normalize(loc);
        }
        return path;
    }

    private static String normalize(String path)
    {
        // A ".." at the root is dropped instead of failing, so "../a/./b" becomes "a/b". Leading
        // and repeated slashes vanish.
        List<String> parts = new ArrayList<>();
        for (String part : path.replace('\\', '/').split("/"))
        {
            if (part.isEmpty() || part.equals("."))
            {
                continue;
            }
            if (part.equals(".."))
            {
                if (!parts.isEmpty())
                {
                    parts.remove(parts.size() - 1);
                }
            }
            else
            {
                parts.add(part);
            }
        }
        return String.join("/", parts);
    }

    private static String parent(String path)
    {
        int i = path.lastIndexOf('/');
        // A path without a slash has the package root "" as its parent.
        return i < 0 ? "" : path.substring(0, i);
    }
}
