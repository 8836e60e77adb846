package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.common.IdSource;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ErrorLog;
import com.yh.zenrovo.core.ProcessType;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.core.SubTaskListener;
import com.yh.zenrovo.engine.result.ConvertResult;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;
import com.yh.zenrovo.model.PartType;

import com.yh.zenrovo.xml.DocumentTask;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.dom4j.Element;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.pages.Page;
import org.norrilia.core.types.Loc;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * 转换服务基类：把源文档转换为OFD部件写入缓存，完成后通知组装
 */
public abstract class BaseConvertService {

    @Autowired
    protected CacheService cache;
    protected ConvertContext context;
    /** 缓存键 */
    protected CacheKeys env;
    /** 当前文档的对象标识 */
    protected IdSource idProvider;
    private byte[] sourceBytes;

    /**
     * 页面的处理步骤（PartType 按位）
     */
    protected abstract int[] getPageFlags();

    /**
     * 转换源文档，部件经 addPart 与缓存输出
     */
    public abstract ConvertResult process();

    /**
     * 转换任务的第一个文件并组装，返回组装写出的包内文件
     */
    public <B extends BaseDocumentBuilder & SubTaskListener> List<CacheData> convert(CacheKeys keys, DocumentTask task, B builder) throws IOException {
        ConvertContext context = new ConvertContext();
        context.setCompleteMode(true);
        context.setOutputFormat(task.getTargetType());
        context.setPrintPreferences(task.getPrintPreferences());
        builder.init(context, keys);
        String file = task.getAttachments().getAttachList().get(0).getFileInfo().getFileLoc();
        convert(context, keys, Files.readAllBytes(Paths.get(file)), builder);
        List<CacheData> output = builder.getOutput();
        if (output == null || output.isEmpty()) {
            throw new IllegalStateException("conversion failed: " + file);
        }
        output = new ArrayList<>(output);
        cache.delete(keys.outputKey());
        return output;
    }

    /**
     * 转换一个文档（序号0），再以其子任务回调组装；转换抛出异常时回调结果为失败
     */
    public void convert(ConvertContext context, CacheKeys keys, byte[] source, SubTaskListener listener) {
        this.context = context;
        this.env = keys;
        this.sourceBytes = source;
        this.idProvider = new IdSource(0);
        SubTask subTask = new SubTask(idProvider.getDocId(), ProcessType.MAIN.getCode() | ProcessType.ATTACH.getCode());
        boolean result = true;
        try {
            writePageEntries();
            process();
        } catch (RuntimeException e) {
            ErrorLog.error("转换失败：" + e);
            result = false;
        }
        listener.onSubTaskDone(subTask.getType(), Collections.singletonList(subTask), result);
    }

    /**
     * 页面步骤：按页序为每页发放标识，写出页面入口（Page ID BaseLoc）与页面文件 Pages/Page_N/Content.xml；
     * 源文档无法读取时没有页面
     */
    protected void writePageEntries() {
        int count = 0;
        try (PDDocument pdf = PDDocument.load(sourceBytes)) {
            count = pdf.getNumberOfPages();
        } catch (IOException e) {
            ErrorLog.error("源文档无法读取：" + e.getMessage());
        }
        for (int i = 0; i < count; i++) {
            String loc = "Pages/Page_" + i + "/Content.xml";
            addPart(PartType.PAGE, new Page(idProvider.nextId(), Loc.of(loc)));
            OfdElement page = OfdElement.create("Page");
            OfdElement layer = OfdElement.create("Layer");
            layer.addAttribute("ID", String.valueOf(idProvider.nextId()));
            OfdElement content = OfdElement.create("Content");
            content.add(layer);
            page.add(content);
            cache.setList(new CacheData(env.outputKey(), new FileEntry(getDocRoot() + loc, DocumentUtil.toXmlBytes(page, true))));
        }
    }

    public byte[] getSourceBytes() {
        return sourceBytes;
    }

    /**
     * 当前文档的目录，如 Doc_0/
     */
    public String getDocRoot() {
        return "Doc_" + idProvider.getDocId() + "/";
    }

    public ConvertContext getOutput() {
        return context;
    }

    /**
     * 已发放的最大对象标识
     */
    public long getID() {
        return idProvider.getId();
    }

    /**
     * 部件按类型写入：MAIN 入OFD.xml，DOC 入Document.xml，PAGE 页面入口，ANNOT 注释，IMG 文档资源
     */
    public void addPart(PartType type, Element part) {
        int doc = idProvider.getDocId();
        String key;
        switch (type) {
            case MAIN:
                key = env.pageKey();
                break;
            case DOC:
                key = env.pageElementKey(doc);
                break;
            case PAGE:
                key = env.contentKey(doc);
                break;
            case ANNOT:
                key = env.annotationKey(doc);
                break;
            default:
                key = env.documentResKey(doc);
        }
        cache.setList(new CacheData(key, toXmlBytes(part), doc));
    }

    /**
     * 部件写入包内文件 path
     */
    public void addPart(PartType type, Element part, String path) {
        cache.setList(new CacheData(env.fileKey(path), toXmlBytes(part), idProvider.getDocId()));
    }

    public Element parseXml(InputStream in) {
        return DocumentUtil.parseXml(in);
    }

    public InputStream openStream(String file) {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException e) {
            throw new UncheckedIOException(e);
        }
    }

    public byte[] toXmlBytes(Element element) {
        return DocumentUtil.toXmlBytes(element, false);
    }
}
