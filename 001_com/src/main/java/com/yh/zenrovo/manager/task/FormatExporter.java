/*
 * Writes cached export data to a caller's stream, either as raw bytes taken from the first cache
 * item or as a zip container built by ParallelZipWriter from FileEntry items. The output flag
 * chooses the path: true routes to exportPdf, and false takes the zip path in exportOfd. The PNG,
 * JPG and image exports all delegate to exportOfd, while TIFF forces the flag to true, so it
 * always writes raw bytes. Each method reports success as a boolean and prints caught exceptions
 * rather than rethrowing them.
 */
package com.yh.zenrovo.manager.task;

import com.yh.zenrovo.common.FileEntry;
import com.yh.zenrovo.m1.annotation.MethodInfo;
import com.yh.zenrovo.m1.cache.CacheData;

import java.io.IOException;
import java.io.OutputStream;
import java.util.List;
import java.util.concurrent.ExecutionException;

import org.apache.commons.io.IOUtils;
import org.springframework.stereotype.Service;

@Service
public class FormatExporter {

    private long buildTime=1531549140000L;

    /**
     * 导出PDF：直接写出第一个缓存项中的字节数据
     */
    @MethodInfo(description = "Out_pdf")
    public boolean exportPdf(List<CacheData> data, OutputStream outputStream,boolean output) {

        try {
            // Only the first item is written. An empty list throws IndexOutOfBoundsException and a
            // non-byte[] object throws ClassCastException; neither is caught here.
            byte[] bytes = (byte[]) data.get(0).getObject();
            outputStream.write(bytes, 0, bytes.length);
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Runs on both the success and failure paths, so the stream ends up closed even when
            // write throws.
            IOUtils.closeQuietly(outputStream);
        }
        return true;
    }


    /**
     * 导出OFD格式容器
     */
    @MethodInfo(description = "Out_ofd")
    public boolean exportOfd(List<CacheData> data, OutputStream outputStream,boolean output) {
        if (output)
            return exportPdf(data, outputStream,output);
        boolean isWriteOfdXml = false;//是否已写入OFD.xml
        ParallelZipWriter zipWriter = new ParallelZipWriter();
        for (CacheData cacheData : data) {
            FileEntry entry = (FileEntry) cacheData.getObject();
            // Entries keep list order and a second or later OFD.xml is skipped, e.g. [OFD.xml,
            // a.xml, OFD.xml] yields two entries.
            if (entry.getName().equals("OFD.xml") && isWriteOfdXml) {
                //只保留第一个OFD.xml，忽略其后的同名条目
                continue;
            } else if (entry.getName().equals("OFD.xml") && !isWriteOfdXml) {
                isWriteOfdXml = true;
            }
            zipWriter.addEntry(entry.getName(), entry.getData());
        }
        try {
            zipWriter.writeZip(outputStream);
            return true;
        } catch (InterruptedException e) {
            e.printStackTrace();
            return false;
        } catch (ExecutionException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }


    @MethodInfo(description = "Out_png")
    public boolean exportPng(List<CacheData> data, OutputStream outputStream,boolean output) {

        return exportImage(data, outputStream,output);
    }

    @MethodInfo(description = "Out_jpg")
    public boolean exportJpg(List<CacheData> data, OutputStream outputStream,boolean output) {

        return exportImage(data, outputStream,output);
    }

    @MethodInfo(description = "Out_image")
    public boolean exportImage(List<CacheData> data, OutputStream outputStream,boolean output) {

        return exportOfd(data, outputStream,output);
    }

    @MethodInfo(description = "Out_tiff")
    public boolean exportTiff(List<CacheData> data, OutputStream outputStream,boolean output) {
        // Ignores the caller's flag and passes true, so the chain exportImage → exportOfd →
        // exportPdf writes raw bytes.
        return exportImage(data, outputStream,true);
    }
}
