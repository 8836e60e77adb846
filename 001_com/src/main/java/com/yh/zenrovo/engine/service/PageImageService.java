/*
 * Renders each page of a task's first attachment to an image and returns the images as cache
 * entries. The file is read as a PDF, or is first converted from OFD to PDF in memory. Each page
 * is rendered at the file's ImageDPI, or 96 when that is not positive, encoded as JPEG or PNG, and
 * stored under the task's tiff key. The builder is then told that the TOIMG step is done. The
 * collected list is copied and its cache key deleted before returning.
 */
package com.yh.zenrovo.engine.service;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.core.ProcessType;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.engine.service.ToPDFPart.converter.OfdToPdfConverter;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;
import com.yh.zenrovo.xml.DocumentTask;
import com.yh.zenrovo.xml.FileInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.rendering.ImageType;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 页面图像：把任务第一个文件（PDF，或OFD先转为PDF）逐页渲染为图像，写入 TOIMG 步骤的缓存，再由组装输出
 */
@Service
public class PageImageService {

    /** 任务未给出 ImageDPI 时的分辨率 */
    public static final float DEFAULT_DPI = 96;

    @Autowired
    private CacheService cache;

    /**
     * 渲染并组装：输出格式 tiff 时为一个多页TIFF的字节，否则为各页图像（common.FileEntry）
     */
    public List<CacheData> convert(CacheKeys keys, DocumentTask task, OfdDocumentBuilder builder) throws Exception {
        ConvertContext context = new ConvertContext();
        context.setOutputFormat(task.getTargetType());
        builder.init(context, keys);
        FileInfo file = task.getAttachments().getAttachList().get(0).getFileInfo();
        // An ImageDPI of 0 or below falls back to DEFAULT_DPI, so a value of 0 renders at 96 dpi.
        float dpi = file.getImageDPI() > 0 ? file.getImageDPI() : DEFAULT_DPI;
        // jpg 时各页为JPEG，其他（png、image、tiff）为PNG
        String format = "jpg".equals(task.getTargetType()) ? "jpg" : "png";
        // The whole PDF is held in memory as bytes and closed by try-with-resources after the last
        // page.
        try (PDDocument pdf = PDDocument.load(toPdf(file))) {
            PDFRenderer renderer = new PDFRenderer(pdf);
            for (int i = 0; i < pdf.getNumberOfPages(); i++) {
                BufferedImage image = renderer.renderImageWithDPI(i, dpi, ImageType.RGB);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(image, format, out);
                // Page indexes here start at 0, while names start at 1, so index 0 becomes
                // "Page_1.png".
                FileEntry entry = new FileEntry("Page_" + (i + 1) + "." + format, out.toByteArray());
                // The stored page number keeps the zero-based index.
                entry.setPage(i);
                entry.setOrder(0);
                cache.setList(new CacheData(keys.tiffKey(), entry));
            }
        }
        SubTask subTask = new SubTask(0, ProcessType.TOIMG.getCode());
        // A single sub-task with id 0 stands for the whole image step.
        builder.onSubTaskDone(subTask.getType(), Collections.singletonList(subTask), true);
        // The entries are copied into a new list before the key is deleted, so the returned list
        // stays filled after the cache entry is gone.
        List<CacheData> output = new ArrayList<>(cache.<List<CacheData>>getList(keys.tiffKey()));
        cache.delete(keys.tiffKey());
        return output;
    }

    /**
     * 文件的PDF字节：Format 为 ofd 时经 OfdToPdfConverter 转换
     */
    private byte[] toPdf(FileInfo file) throws Exception {
        File source = new File(file.getFileLoc());
        // Any format other than "ofd", compared ignoring case and including null, is read straight
        // from disk as PDF bytes.
        if (!"ofd".equalsIgnoreCase(file.getFormat())) {
            return Files.readAllBytes(source.toPath());
        }
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        try {
            new OfdToPdfConverter().convert(source, pdf);
        } catch (Throwable e) {
            // Errors that are not Exceptions are wrapped so the method can declare only Exception;
            // an Exception is rethrown unchanged.
            throw e instanceof Exception ? (Exception) e : new Exception(e);
        }
        return pdf.toByteArray();
    }
}
