/*
 * Assembles an OFD package from fragments that earlier processing steps left in the shared cache,
 * or turns cached page images into one multi-page TIFF. When the sub-tasks of a step finish,
 * onSubTaskDone checks which steps the step type carries and calls the matching builders. The
 * builders read the cached lists for a sub-task id, parse each entry as XML and add it to a new
 * element. They write the result under getDocRoot() and then release the cache entries they used.
 * buildDocument calls the two resource builders first, because their true/false results decide
 * whether Document.xml points at DocumentRes.xml and PublicRes.xml.
 */
package com.yh.zenrovo.engine.service;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.TIFFEncodeParam;
import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.core.ProcessType;
import com.yh.zenrovo.core.SubTask;
import com.yh.zenrovo.core.SubTaskListener;
import com.yh.zenrovo.common.TaskState;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ErrorLog;
import com.yh.zenrovo.core.xml.FormInfo;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.time.LocalDate;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import org.dom4j.Element;
import org.norrilia.core.annotation.Annotations;
import org.norrilia.core.attachment.Attachments;
import org.norrilia.core.basic.doc.CommonData;
import org.norrilia.core.basic.doc.OfdDocument;
import org.norrilia.core.basic.pages.Page;
import org.norrilia.core.basic.pages.Pages;
import org.norrilia.core.basic.res.Res;
import org.norrilia.core.basic.res.items.DocumentResExtraList;
import org.norrilia.core.basic.res.items.DocumentResList;
import org.norrilia.core.basic.res.items.PublicResExtraList;
import org.norrilia.core.basic.res.items.PublicResList;
import org.norrilia.core.basic.root.DocBody;
import org.norrilia.core.basic.root.OfdRoot;
import org.norrilia.core.structure.body.info.DocInfo;
import org.norrilia.core.types.Loc;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * OFD文档构建服务
 * 实现了处理完成回调接口，负责构建完整的OFD文档结构
 *
 */
@Service
@Scope("request")
public class OfdDocumentBuilder extends BaseDocumentBuilder implements SubTaskListener {

    /**
     * 处理子任务完成事件
     * 根据子任务类型和完成状态，构建OFD文档的各个组件
     *
     * @param type 子任务类型
     * @param subTaskList 子任务列表
     * @param result 子任务完成状态
     */
    @Override
    public void onSubTaskDone(int type, List<SubTask> subTaskList, boolean result) {
        // A failed step only logs and marks the task failed in the cache. It returns before
        // recording any sub-task and before completeTask, so none of the builders run.
        if (!result) {
            ErrorLog.info("子任务失败，类型:" + type + " 状态:" + result);
            setStatus(TaskState.failed);
            return;
        }

        // Guards buildDocumentIndex so that OFD.xml is written once per callback, before the first
        // Document.xml, even when the list holds several sub-tasks.
        boolean buildDocumentIndex = false;
        for (SubTask subTask : subTaskList) {
            String typeBinary = Integer.toBinaryString(subTask.getType());
            ErrorLog.info("子任务完成：" + subTask.getId() + "  类型:" + typeBinary + " 状态:" + result);
            recordSubTask(subTask);
            // 根据子任务类型执行相应的构建操作
            if (DocumentUtil.hasStep(type, ProcessType.MAIN.getCode())) {
                // The step checks below test the callback's type parameter, not subTask.getType().
                // Every sub-task in the list therefore goes through the same set of builders.
                if (!buildDocumentIndex) {
                    buildDocumentIndex();
                    buildDocumentIndex = true;
                }
                buildDocument(subTask);
                buildFormXml(subTask);
                buildAnnotations(subTask);
            }
            if (DocumentUtil.hasStep(type, ProcessType.SIGNATURES.getCode())) {
                buildSignatures(subTask);
            }
            if (DocumentUtil.hasStep(type, ProcessType.ATTACH.getCode())) {
                buildAttachments(subTask);
            }
            // The image step takes over completion. buildTiffImage calls completeTask with the ALL
            // code, and this return skips the completeTask(type) call after the loop.
            if (DocumentUtil.hasStep(type, ProcessType.TOIMG.getCode())) {
                buildTiffImage(subTask);
                // 如果有图片转换步骤，不需要继续执行其他逻辑
                return;
            }
            // 如果不是完整模式，只处理第一个子任务
            if (!context.isCompleteMode()) {
                break;
            }
        }
        // 完成任务处理
        completeTask(type);
    }

    /**
     * 对缓存数据列表按照文档索引排序
     *
     * @param cacheDatas 需要排序的缓存数据列表
     */
    private void sortByOrder(List<CacheData> cacheDatas) {
        // Sorts the caller's list in place, ascending by document index, so the cached fragments
        // are added in document order.
        cacheDatas.sort(Comparator.comparing(CacheData::getDocIndex));
    }

    /**
     * 构建OFD文档的核心索引文件
     * 处理页面缓存数据并生成主文档结构
     */
    private void buildDocumentIndex() {
        // Reads the root-level fragments, which are shared by the whole task rather than stored
        // per sub-task.
        List<CacheData> pageCacheDatas = cache.getList(cacheKeys.ofdKey());
        sortByOrder(pageCacheDatas);
        OfdRoot ofd_document = new OfdRoot();
        // 构建完整文档
        if (context.isCompleteMode()) {
            for (CacheData pageData : pageCacheDatas) {
                InputStream inputStream = new ByteArrayInputStream((byte[]) pageData.getObject());
                ofd_document.add(parseXml(inputStream));
            }
        } else {
            // 构建部分文档
            // 添加DocBody节点
            DocBody docBody = new DocBody();
            ofd_document.addDocBody(docBody);
            // 添加DocInfo节点
            DocInfo docInfo = new DocInfo();
            docBody.setDocInfo(docInfo);

            for (CacheData pageData : pageCacheDatas) {
                InputStream inputStream = new ByteArrayInputStream((byte[]) pageData.getObject());
                Element element = parseXml(inputStream);
                // Only the first fragment with a given element name is kept. Later fragments with
                // the same name are dropped, so an earlier DocID or Creator wins.
                if (docInfo.element(element.getName()) == null) {
                    docInfo.add(element);
                }
            }
            // Fills only the fields that no fragment supplied. A missing or empty DocID gets a
            // generated id, and a missing creation date gets today's date.
            if (docInfo.getDocID() == null || docInfo.getDocID().isEmpty()) {
                docInfo.setDocID(DocumentUtil.generateId());
            }
            if (docInfo.getCreationDate() == null) {
                docInfo.setCreationDate(LocalDate.now());
            }
            if (docInfo.getCreator() == null || docInfo.getCreator().isEmpty()) {
                docInfo.setCreator("YH");
            }
            if (docInfo.getCreatorVersion() == null || docInfo.getCreatorVersion().isEmpty()) {
                docInfo.setCreatorVersion("1.0.0");
            }

            // The root always points at Document.xml under the doc root, which is where
            // buildDocument writes it.
            ofd_document.getDocBody().setDocRoot(Loc.of(getDocRoot() + "Document.xml"));
            // The root points at Signs/Signatures.xml only when the current document declares
            // signatures. buildSignatures writes Sign_N/Signature.xml, not this path.
            if (cacheKeys.currentDocument().getSignatures() != null) {
                ofd_document.getDocBody().setSignatures(Loc.of(getDocRoot() + "Signs/Signatures.xml"));
            }
        }
        // OFD.xml is written at the package top level, not under getDocRoot() like the
        // per-document files.
        writeXml("OFD.xml", ofd_document);

        // 释放缓存资源
        DocumentUtil.releaseCache(pageCacheDatas);
    }

    /**
     * 构建单个文档的内容
     * 包括模板、内容和页面元素的处理
     *
     * @param subTask 当前处理的子任务
     */
    private void buildDocument(SubTask subTask) {
        int subTaskId = subTask.getId();
        List<CacheData> contentCacheDatas = cache.getList(cacheKeys.pagesKey(subTaskId));
        List<CacheData> templateCacheDatas = cache.getList(cacheKeys.commonDataKey(subTaskId));
        List<CacheData> pageElementCacheDatas = cache.getList(cacheKeys.pageElementKey(subTaskId));

        OfdDocument ofd_documentElement = new OfdDocument();

        CommonData commonData = new CommonData();
        for (CacheData templateCacheData : templateCacheDatas) {
            Element element = parseXml(templateCacheData.toInputStream());
            // Template fragments are de-duplicated by element name, keeping the first one.
            // TemplatePage is the exception, so several template pages can coexist under
            // CommonData.
            if (commonData.element(element.getName()) != null && !element.getName().equalsIgnoreCase("TemplatePage")) {
                continue;
            }
            commonData.add(element);
        }
        // The resource builders run before CommonData is attached. A Loc is set only when the
        // builder actually wrote its file, so Document.xml never points at a resource file that
        // doesn't exist.
        if (buildDocumentResources(subTask)) {
            commonData.setDocumentRes(new Loc("DocumentRes.xml"));
        }
        if (buildPublicResources(subTask)) {
            commonData.setPublicRes(new Loc("PublicRes.xml"));
        }
        ofd_documentElement.setCommonData(commonData);

        Pages ofd_pagesElement = new Pages();
        for (CacheData contentCacheData : contentCacheDatas) {
            Element element = parseXml(contentCacheData.toInputStream());
            ofd_pagesElement.add(element);
        }
        ofd_documentElement.setPages(sortPages(ofd_pagesElement));

        // The Annotations and Attachments references follow the current document's declarations.
        // They do not depend on whether buildAnnotations or buildAttachments found cached entries
        // for this sub-task.
        if (cacheKeys.currentDocument().getAnnotations() != null) {
            ofd_documentElement.setAnnotations(new Loc("Annotations.xml"));
        }

        if (cacheKeys.currentDocument().getAttachments() != null) {
            ofd_documentElement.setAttachments(new Loc("Attachments.xml"));
        }

        for (CacheData pageElementCacheData : pageElementCacheDatas) {
            Element element = parseXml(pageElementCacheData.toInputStream());
            // A page-level fragment whose element name is new becomes a direct child. If an
            // element with that name already exists, clones of the fragment's children are merged
            // into it, so repeated fragments extend one element instead of creating siblings.
            if (element != null && ofd_documentElement.element(element.getName()) == null) {
                ofd_documentElement.add(element);
            } else if (element != null && ofd_documentElement.element(element.getName()) != null) {
                Element pageElement = ofd_documentElement.element(element.getName());
                List<Element> list = element.elements();
                for (Element e : list) {
                    pageElement.add((Element) e.clone());
                }
            }
        }

        // This call runs once per sub-task that passes through the main step, so each call
        // rewrites the same Document.xml path.
        writeXml(getDocRoot() + "Document.xml", ofd_documentElement);
        // 释放缓存资源
        DocumentUtil.releaseCaches(new List[]{templateCacheDatas, pageElementCacheDatas});
    }

    /**
     * 对文档页面进行排序
     * 按照页面索引号的数值大小进行排序
     *
     * @param ofd_pagesElement 页面集合元素
     * @return 排序后的页面集合元素
     */
    private Pages sortPages(Pages ofd_pagesElement) {
        // A null or empty page set is returned as it is. Only a non-empty list is sorted and
        // copied.
        if (null != ofd_pagesElement) {
            List<Page> pageList = ofd_pagesElement.getPageList();
            if (null != pageList && pageList.size() > 0) {
                Pages sortedPages = new Pages();
                // 按照页面索引号排序
                Collections.sort(pageList, (o1, o2) -> {
                    // Takes the digits between the last underscore and the final path segment. For
                    // example, "Pages/Page_12/Content.xml" yields 12 and
                    // "Pages/Page_3/Content.xml" yields 3, so Page_3 sorts before Page_12. A plain
                    // string order would have put Page_12 first.
                    Pattern pattern = Pattern.compile("(_)(\\d+)(/[^/]*)$");
                    String st1 = o1.getBaseLoc().getPath();
                    String st2 = o2.getBaseLoc().getPath();
                    Matcher m1 = pattern.matcher(st1);
                    Matcher m2 = pattern.matcher(st2);
                    // A path that doesn't match the pattern keeps the number 0, so such pages sort
                    // ahead of every numbered page.
                    int num1 = 0;
                    int num2 = 0;
                    if (m1.find()) {
                        num1 = Integer.parseInt(m1.group(2));
                    }
                    if (m2.find()) {
                        num2 = Integer.parseInt(m2.group(2));
                    }
                    return num1 - num2;
                });
                for (Page page : pageList) {
                    // Each page is cloned into the new Pages element. The source list is then
                    // released, so the returned element does not depend on it.
                    sortedPages.add((Element) page.clone());
                }
                DocumentUtil.releaseCache(pageList);
                return sortedPages;
            }
        }
        return ofd_pagesElement;

    }

    /**
     * 构建批注文件
     *
     * @param subTask 当前处理的子任务
     */
    private void buildAnnotations(SubTask subTask) {
        int subTaskId = subTask.getId();
        List<CacheData> annotationsCacheDatas = cache.getList(cacheKeys.annotationKey(subTaskId));
        // With no cached annotation entries, nothing is written and nothing is released.
        if (annotationsCacheDatas.size() > 0) {
            Annotations ofd_annotationsElement = new Annotations();
            for (CacheData annotationsCacheData : annotationsCacheDatas) {
                ofd_annotationsElement.add(parseXml(annotationsCacheData.toInputStream()));
            }
            writeXml(getDocRoot() + "Annotations.xml", ofd_annotationsElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(annotationsCacheDatas);
        }
    }

    /**
     * 构建附件文件
     *
     * @param subTask 当前处理的子任务
     */
    private void buildAttachments(SubTask subTask) {
        int subTaskId = subTask.getId();
        List<CacheData> attachmentsCacheDatas = cache.getList(cacheKeys.attachmentKey(subTaskId));
        // Mirrors buildAnnotations. Attachments.xml is written only when this sub-task has cached
        // attachment entries.
        if (attachmentsCacheDatas.size() > 0) {
            Attachments ofd_attachmentsElement = new Attachments();
            for (CacheData attachmentsCacheData : attachmentsCacheDatas) {
                ofd_attachmentsElement.add(parseXml(attachmentsCacheData.toInputStream()));
            }
            writeXml(getDocRoot() + "Attachments.xml", ofd_attachmentsElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(attachmentsCacheDatas);
        }

    }

    /**
     * 构建签名文件
     *
     * @param subTask 当前处理的子任务
     */
    private void buildSignatures(SubTask subTask) {
        int subTaskId = subTask.getId();
        // The page list is read here only so that it can be released with the signature list. Both
        // are released only when at least one signature exists.
        List<CacheData> pageCacheDatas = cache.getList(cacheKeys.pagesKey(subTaskId));
        List<CacheData> signatureCacheDatas = cache.getList(cacheKeys.signatureKey(subTaskId));
        if (signatureCacheDatas.size() > 0) {
            // Numbering starts at 0, so three cached signatures go to Sign_0, Sign_1 and Sign_2,
            // in cache-list order.
            int signIndex = 0;
            for (CacheData signatureCacheData : signatureCacheDatas) {
                Element element = parseXml(signatureCacheData.toInputStream());
                // Each signature entry is written to its own Sign_N folder, in list order.
                writeXml(getDocRoot() + "Signs/Sign_" + signIndex++ + "/Signature.xml", element);
            }
            // 释放缓存资源
            DocumentUtil.releaseCaches(new List[]{pageCacheDatas, signatureCacheDatas});
        }
    }

    /**
     * 构建TIFF格式图片
     * 将图片页面合并为多页TIFF文件
     *
     * @param subTask 当前处理的子任务
     */
    @SneakyThrows
    private void buildTiffImage(SubTask subTask) {
        // For any other output format, no image work happens, but the method still falls through
        // and marks the whole task complete.
        if ("tiff".equals(context.getOutputFormat())) {
            List<CacheData> pageList = cache.getList(cacheKeys.tiffKey());
            // Images are ordered by page and then by order within a page. For example, entries
            // (page 2, order 0), (1, 1) and (1, 0) become (1, 0), (1, 1), (2, 0).
            pageList = pageList.stream()
                    .sorted(Comparator.comparing((CacheData c) -> ((FileEntry) c.getObject()).getPage())
                            .thenComparing(c -> ((FileEntry) c.getObject()).getOrder()))  // 先按page排序，再按order排序
                    .collect(Collectors.toList());
            BufferedImage bufferedImage = null;
            // 将所有页面数据转换为TIFF页面
            Vector<BufferedImage> vImages = new Vector<>();
            int i = 0;
            for (CacheData cacheData : pageList) {
                FileEntry fileEntry = (FileEntry) cacheData.getObject();
                ByteArrayInputStream bais = new ByteArrayInputStream(fileEntry.getData());
                BufferedImage sourceImage = ImageIO.read(bais);
                bais.close();
                // The first image is encoded as the main TIFF page, and every later image goes
                // into vImages. The encoder appends those as further pages in list order.
                if (i == 0) {
                    bufferedImage = sourceImage;
                } else {
                    vImages.add(sourceImage);
                }
                i++;
            }
            // 配置TIFF编码参数
            TIFFEncodeParam tiffEncodeParam = new TIFFEncodeParam();
            // PackBits compression is lossless, so each page keeps the exact pixels read from its
            // source bytes.
            tiffEncodeParam.setCompression(TIFFEncodeParam.COMPRESSION_PACKBITS);
            // Extra images are set only when there is more than one page. A single image produces
            // a one-page TIFF.
            if (vImages.size() > 0) {
                tiffEncodeParam.setExtraImages(vImages.iterator());
            }

            // 进行TIFF编码
            ByteArrayOutputStream tiffOs = new ByteArrayOutputStream();
            ImageEncoder imageEncoder = ImageCodec.createImageEncoder("TIFF", tiffOs, tiffEncodeParam);
            imageEncoder.encode(bufferedImage);
            // 存入缓存
            cache.delete(cacheKeys.tiffKey());
            cache.setList(new CacheData(cacheKeys.tiffKey(), tiffOs.toByteArray()));
            tiffOs.close();

            // 释放任务资源
            DocumentUtil.releaseCache(pageList);
        }

        // 标记任务完成
        completeTask(ProcessType.ALL.getCode());
    }

    /**
     * 构建文档资源文件
     *
     * @param subTask 当前处理的子任务
     * @return 是否成功构建了资源文件
     */
    private boolean buildDocumentResources(SubTask subTask) {
        int subTaskId = subTask.getId();
        Res documentResElement = new Res();
        // Resource paths are based at the "Res" folder. The same base is used for public
        // resources.
        documentResElement.setBaseLoc(Loc.of("Res"));
        // 处理基本资源
        List<CacheData> baseResCacheDatas = cache.getList(cacheKeys.documentResKey(subTaskId));
        // Basic and extra resources come from separate cache keys, and each goes into its own list
        // element only when entries exist. Either one alone is enough to make the file be written.
        if (baseResCacheDatas.size() > 0) {
            DocumentResList baseResElement = new DocumentResList();
            for (CacheData baseResCacheData : baseResCacheDatas) {
                baseResElement.add(parseXml(baseResCacheData.toInputStream()));
            }
            documentResElement.addDocumentResList(baseResElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(baseResCacheDatas);
        }
        // 处理扩展资源
        List<CacheData> resCacheDatas = cache.getList(cacheKeys.documentResExtraKey(subTaskId));
        if (resCacheDatas.size() > 0) {
            DocumentResExtraList resElement = new DocumentResExtraList();
            for (CacheData resCacheData : resCacheDatas) {
                resElement.add(parseXml(resCacheData.toInputStream()));
            }
            documentResElement.addDocumentResExtraList(resElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(resCacheDatas);
        }
        // 判断是否成功添加了资源
        if (documentResElement.getResources().size() > 0) {
            writeXml(getDocRoot() + "DocumentRes.xml", documentResElement);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 构建公共资源文件
     *
     * @param subTask 当前处理的子任务
     * @return 是否成功构建了资源文件
     */
    private boolean buildPublicResources(SubTask subTask) {
        // Same flow as buildDocumentResources, using the public-resource cache keys. Its result
        // decides whether CommonData points at PublicRes.xml.
        int subTaskId = subTask.getId();
        Res publicResElement = new Res();
        publicResElement.setBaseLoc(Loc.of("Res"));
        // 处理基本资源
        List<CacheData> baseResCacheDatas = cache.getList(cacheKeys.publicResKey(subTaskId));
        if (baseResCacheDatas.size() > 0) {
            PublicResList baseResElement = new PublicResList();
            for (CacheData baseResCacheData : baseResCacheDatas) {
                baseResElement.add(parseXml(baseResCacheData.toInputStream()));
            }
            publicResElement.addPublicResList(baseResElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(baseResCacheDatas);
        }
        // 处理扩展资源
        List<CacheData> resCacheDatas = cache.getList(cacheKeys.publicResExtraKey(subTaskId));
        if (resCacheDatas.size() > 0) {
            PublicResExtraList resElement = new PublicResExtraList();
            for (CacheData resCacheData : resCacheDatas) {
                resElement.add(parseXml(resCacheData.toInputStream()));
            }
            publicResElement.addPublicResExtraList(resElement);
            // 释放缓存资源
            DocumentUtil.releaseCache(resCacheDatas);
        }
        // 判断是否成功添加了资源
        if (publicResElement.getResources().size() > 0) {
            writeXml(getDocRoot() + "PublicRes.xml", publicResElement);
            return true;
        } else {
            return false;
        }
    }

    /**
     * 构建表单XML文件
     *
     * @param subTask 当前处理的子任务
     */
    private void buildFormXml(SubTask subTask) {
        FormInfo formInfo = context.getFormInfo();
        // form.xml is written only when both the form info and its definition are present. The
        // text comes from the request context, not from the cache, so every sub-task writes the
        // same content to the same path.
        if (formInfo != null) {
            if (formInfo.getFormDef() != null) {
                byte[] data = toBytes(formInfo.getFormDef().getText());
                writeBytes(getDocRoot() + "form.xml", data);
            }
        }
    }

    /**
     * 设置任务状态
     *
     * @param status 任务状态
     */
    private void setStatus(TaskState status) {
        // The state is kept through a cache key derived from the status, so other components see
        // it through the shared cache and not through this object.
        cache.set(cacheKeys.statusKey(status));
    }

    /**
     * 设置任务状态
     *
     * @param status 任务状态
     */
    private void setTaskState(int status) {
        cache.set(cacheKeys.taskStateKey(status));
    }
}
