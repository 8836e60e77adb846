/*
 * Holds a parsed OCR response mapped by fastjson: a message, a status string and results grouped
 * as a list of lists of recognized entries. Each entry carries a confidence, its text and a region
 * given as nested number lists.
 */
package com.yh.zenrovo.dto;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

import lombok.Data;

@Data
public class OcrBean {
    @JSONField(name = "msg")
    private String msg;
    @JSONField(name = "status")
    private String status;
    /**
     * toString prints the outer and inner lists, with each entry shown through its own toString.
     */
    @JSONField(name = "results")
    private List<List<OcrResult>> results;

    @Override
    public String toString() {
        return "OCRBean(msg=" + getMsg() + ", status=" + getStatus() + ", results=" + getResults() + ")";
    }

    @Data
    public static class OcrResult {
        @JSONField(name = "confidence")
        private double confidence;
        @JSONField(name = "text")
        private String text;
        @JSONField(name = "text_region")
        private List<List<Double>> text_region;

        @Override
        public String toString() {
            return "OCRBean.ResultsBean(confidence=" + getConfidence() + ", text=" + getText() + ", text_region="
                    + getText_region() + ")";
        }
    }
}
