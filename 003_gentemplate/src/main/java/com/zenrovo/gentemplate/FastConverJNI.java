/*
 * Declares native methods only, so every call goes into the converter library, which must already
 * be loaded. initConverter returns an int code, and getErrMessage takes one. convert takes a task
 * ID, two byte arrays, metadata and attachment lists and a seal ID, and returns bytes. The
 * remaining methods return strings.
 */
package com.zenrovo.gentemplate;

import com.zenrovo.gentemplate.model.Attachments;
import com.zenrovo.gentemplate.model.MetaData;

import java.util.List;

/**
 * Native entry points of the template converter; FastConver loads the library before any call.
 */
public class FastConverJNI {

    public native int initConverter(String inImageFolder, String configData);

    public native void finalizeConverter();

    public native byte[] convert(String taskId, byte[] outOfdData, byte[] inHtmlData, List<MetaData> metaDataList, List<Attachments> attachmentDataList, long signSealId);

    public native String getErrMessage(int errCode);

    public native String getLastError();

    public native String getVersion();

    public native String getMacAddr();

    public native String getCpuSerial();

    public native String getMainBoardSerial();

    public native String getMachineCode();
}
