/*
 * Holds one file bound for an output package: its path inside the package and its bytes. For page
 * images it also holds a page number and an in-page order, which the constructor leaves at 0.
 */
package com.yh.zenrovo.common;

import java.io.Serializable;
import lombok.Data;

/**
 * 输出文件条目：包内路径与数据
 */
@Data
public class FileEntry implements Serializable {
    private String name;
    private byte[] data;
    /** 页面图像的页号与页内次序 */
    private int page;
    private int order;

    public FileEntry(String name, byte[] data) {
        this.name = name;
        this.data = data;
    }
}
