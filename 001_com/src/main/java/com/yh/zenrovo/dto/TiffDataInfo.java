/*
 * Pairs a byte array of file data with an int index, both set by the only constructor.
 */
package com.yh.zenrovo.dto;

import java.io.Serializable;

import lombok.Data;

@Data
public class TiffDataInfo implements Serializable {

    byte[] fileData;
    int index;

    public TiffDataInfo(byte[] fileData, int index) {
        this.fileData = fileData;
        this.index = index;
    }
}
