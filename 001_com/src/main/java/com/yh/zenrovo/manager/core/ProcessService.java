/*
 * Runs one document task end to end. process records state in the cache store, pushes a start log,
 * dispatches on methodName and writes the result to the caller's stream, then pushes an end log
 * with code 1 on success or 2 on failure. Dispatch returns either raw bytes, which are written as
 * they are, or a list of CacheData entries that export passes to the FormatExporter method
 * annotated for the target type. Conversion and signature services are fetched from the Spring
 * ApplicationContext on each call, while the edit and annotate paths create their own merger or
 * generator.
 */
package com.yh.zenrovo.manager.core;

import com.alibaba.fastjson.JSON;
import com.yh.zenrovo.common.RequestParams;
import com.yh.zenrovo.common.TaskInfo;
import com.yh.zenrovo.common.TaskState;
import com.yh.zenrovo.common.util.DocumentUtil;
import com.yh.zenrovo.common.util.ZipUtils;
import com.yh.zenrovo.dto.TaskLog;
import com.yh.zenrovo.engine.service.CacheKeys;
import com.yh.zenrovo.engine.service.OfdDocumentBuilder;
import com.yh.zenrovo.engine.service.PageImageService;
import com.yh.zenrovo.engine.service.pdf2.PdfImportService;
import com.yh.zenrovo.engine.service.merge.DocumentGenerator;
import com.yh.zenrovo.engine.service.merge.DocumentMerger;
import com.yh.zenrovo.engine.service.merge.RequestHolder;
import com.yh.zenrovo.engine.service.merge.SignatureHandler;
import com.yh.zenrovo.engine.service.merge.sign.SignHelper;
import com.yh.zenrovo.m1.annotation.MethodInfo;
import com.yh.zenrovo.m1.cache.CacheData;
import com.yh.zenrovo.m1.cache.CacheService;
import com.yh.zenrovo.manager.task.FormatExporter;
import com.yh.zenrovo.manager.task.MonitorService;
import com.yh.zenrovo.xml.AttachItem;
import com.yh.zenrovo.xml.DocumentTask;
import com.yh.zenrovo.engine.service.ToPDFPart.converter.OfdToPdfConverter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.ApplicationContext;
import org.springframework.stereotype.Service;

/**
 * 任务处理：登记任务状态、推送任务日志、按 methodName 分派，并按目标格式输出结果
 */
@Service
public class ProcessService {
    @Autowired
    private CacheService dataStore;
    @Autowired
    private MonitorService monitorService;
    @Autowired
    private FormatExporter formatExporter;
    @Autowired
    private ApplicationContext context;

    /**
     * 分配任务号
     */
    public String newTaskNo() {
        // Task numbers come from the store's counter under key taskNo. String.valueOf turns a null
        // reply into the text "null".
        return String.valueOf(dataStore.increment("taskNo", null));
    }

    /**
     * 执行任务，结果写入 out；失败时任务状态为 failed 并抛出异常
     */
    public void process(String taskNo, DocumentTask task, OutputStream out) throws Exception {
        TaskInfo taskInfo = new TaskInfo();
        // State is keyed by "process" plus the task number, so task 42 uses process42. The
        // TaskInfo itself is stored under the bare task number.
        taskInfo.setProcessId("process" + taskNo);
        dataStore.set(new CacheData(taskNo, taskInfo));
        // Runs before the try, so a store failure here is thrown without a failure log.
        setState(taskInfo, TaskState.prepare);
        try {
            monitorService.pushTaskStatus(new TaskLog().startLog(task, taskNo), true);
            setState(taskInfo, TaskState.working);
            // Byte arrays are written directly. Anything else is cast to a List, so a new case
            // must return one of these two types or the cast fails.
            Object result = dispatch(taskNo, task);
            if (result instanceof byte[]) {
                out.write((byte[]) result);
            } else {
                export(task.getTargetType(), (List<CacheData>) result, out);
            }
            setState(taskInfo, TaskState.success);
            monitorService.pushTaskStatus(new TaskLog().startLog(task, taskNo).endLog(taskNo, 1, "success"), false);
        } catch (Exception e) {
            // Any failure inside the try, including the start-log push or export, marks the task
            // failed and pushes code 2 before rethrowing. String.valueOf turns a null message into
            // "null".
            setState(taskInfo, TaskState.failed);
            monitorService.pushTaskStatus(new TaskLog().startLog(task, taskNo).endLog(taskNo, 2, String.valueOf(e.getMessage())), false);
            throw e;
        }
    }

    /**
     * 按 methodName 执行任务，返回待输出的缓存项列表，或直接应答的字节
     */
    private Object dispatch(String taskNo, DocumentTask task) throws Exception {
        // String.valueOf turns a null methodName into "null", which falls through to default
        // instead of throwing NullPointerException in the switch.
        switch (String.valueOf(task.getMethodName())) {
            case "toOfd":
                return context.getBean(PdfImportService.class).convert(new CacheKeys(taskNo), task,
                        context.getBean(OfdDocumentBuilder.class));
            case "toImage":
                return context.getBean(PageImageService.class).convert(new CacheKeys(taskNo), task,
                        context.getBean(OfdDocumentBuilder.class));
            case "edit": {
                // 编辑第一个附件；第二个附件是插入页面（PageRange）的来源；抽取时应答抽取结果的压缩包
                List<AttachItem> attachments = task.getAttachments().getAttachList();
                DocumentMerger merger = new DocumentMerger();
                // Attachments are zip packages read from their file location. A task with no
                // attachments fails here with IndexOutOfBoundsException.
                merger.loadFiles(ZipUtils.readZip(merger.readBytes(attachments.get(0).getFileInfo().getFileLoc())));
                if (attachments.size() > 1) {
                    merger.setFiles(ZipUtils.readZip(merger.readBytes(attachments.get(1).getFileInfo().getFileLoc())));
                }
                RequestParams params = new RequestParams();
                // Single-document mode applies only when the build options carry a merge section
                // that asks for it; a missing merge section means false.
                params.setSingleDocument(task.getBuildOptions().getMerge() != null && task.getBuildOptions().getMerge().isSingleDocument());
                merger.applyParams(params);
                List<CacheData> files = DocumentUtil.toFileEntries(merger.buildFiles(task.getBuildOptions()));
                // The file list is always built, but a non-null merger output is answered in its
                // place.
                return merger.getOutput() != null ? merger.getOutput() : files;
            }
            case "toPdf":
                return toPdf(task);
            case "annotate": {
                // 对第一个附件的页面添加图片、文字批注，应答批注后的 OFD
                DocumentGenerator generator = new DocumentGenerator();
                // Only the first attachment is loaded; the DocumentRequest describes the images
                // and text to add.
                generator.loadFiles(ZipUtils.readZip(generator.readBytes(task.getAttachments().getAttachList().get(0).getFileInfo().getFileLoc())));
                return DocumentUtil.toFileEntries(generator.generate(task.getDocumentRequest()));
            }
            case "sign":
            case "removeSeal":
            case "checkSignature":
            case "checkSeal":
            case "getSignature":
            case "getSeal": {
                // 签章、删除签章应答 OFD；验证应答 true/false；查询应答签名编号到厂商信息的 JSON
                SignatureHandler handler = context.getBean(SignatureHandler.class);
                handler.loadFiles(ZipUtils.readZip(handler.readBytes(task.getAttachments().getAttachList().get(0).getFileInfo().getFileLoc())));
                // The sign request is placed in RequestHolder for the handler's use and cleared in
                // finally, even on failure, so a later task does not see it.
                RequestHolder.set(task.getSignRequest());
                try {
                    String method = task.getMethodName();
                    // sign goes through processRequest with the request; the other five names go
                    // to handler.dispatch by name.
                    Map<String, byte[]> files = method.equals("sign") ? handler.processRequest(task.getSignRequest()) : handler.dispatch(method);
                    // check names answer isCheckResult as JSON and get names answer getInfoResult
                    // as JSON. sign and removeSeal return the files as CacheData entries.
                    if (method.startsWith("check")) {
                        return JSON.toJSONBytes(handler.isCheckResult());
                    }
                    return method.startsWith("get") ? JSON.toJSONBytes(handler.getInfoResult()) : DocumentUtil.toFileEntries(files);
                } finally {
                    RequestHolder.clear();
                }
            }
            default:
                throw new IllegalArgumentException("unknown methodName: " + task.getMethodName());
        }
    }

    /**
     * OFD转PDF；任务给出设置（元数据文件）时按设置转换，再写入文档信息
     */
    private List<CacheData> toPdf(DocumentTask task) throws Exception {
        File ofdFile = new File(task.getAttachments().getAttachList().get(0).getFileInfo().getFileLoc());
        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        OfdToPdfConverter converter = new OfdToPdfConverter();
        try {
            // Without settings this is a plain conversion. With settings the converted PDF is
            // parsed back with PDFBox and the buffer is emptied before the metadata pass rewrites
            // it, so the buffer ends up holding only the final PDF.
            if (task.getSettings() == null) {
                converter.convert(ofdFile, pdf);
            } else {
                converter.convertWithSettings(ofdFile, pdf, "0", task.getSettings());
                PDDocument converted = PDDocument.load(pdf.toByteArray());
                pdf.reset();
                converter.writeMetadata(task.getSettings(), pdf, converted);
            }
        } catch (Throwable e) {
            // Non-Exception throwables from the converter, such as Errors, are wrapped in a
            // checked Exception so that process still marks the task failed.
            throw e instanceof Exception ? (Exception) e : new Exception(e);
        }
        // A single entry named after the task's document name.
        return Collections.singletonList(new CacheData(task.getDocName(), pdf.toByteArray()));
    }

    /**
     * 签章组件类名，SignHelper 从 ConfigStore 读取
     */
    @Value("${External.OESClassName:" + SignHelper.DEFAULT_OES_CLASS + "}")
    private void setOesClassName(String className) {
        // Spring calls this at injection time, placing the configured class name, or the default,
        // in the static ConfigStore. ConfigStore has no value for this key before the bean is
        // created.
        ConfigStore.set(SignHelper.OES_CLASS_KEY, className);
    }

    /**
     * 调用 @MethodInfo 描述为 "Out_" + targetType 的导出方法
     */
    private void export(String targetType, List<CacheData> data, OutputStream out) throws Exception {
        // Scans the public methods by reflection on each call and invokes the first whose
        // MethodInfo description is Out_ plus the target type, e.g. Out_ofd. getMethods has no
        // fixed order, so descriptions must be unique.
        for (Method method : FormatExporter.class.getMethods()) {
            MethodInfo info = method.getAnnotation(MethodInfo.class);
            if (info != null && info.description().equals("Out_" + targetType)) {
                // The method must return a Boolean, because a null return fails on unboxing. A
                // false return raises IllegalStateException.
                if (!(Boolean) method.invoke(formatExporter, data, out, false)) {
                    throw new IllegalStateException("export failed: " + targetType);
                }
                return;
            }
        }
        // Also reached when targetType is null, since the lookup then searches for Out_null.
        throw new IllegalArgumentException("unknown targetType: " + targetType);
    }

    private void setState(TaskInfo taskInfo, TaskState state) {
        // Each transition overwrites the same entry: prepare, then working, then success or
        // failed.
        dataStore.set(new CacheData(taskInfo.getProcessId(), state));
    }
}
