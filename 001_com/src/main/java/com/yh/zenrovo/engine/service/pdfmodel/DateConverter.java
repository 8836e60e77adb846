/*
 * Converts a java.util.Date to a LocalDate in the JVM's default time zone, so one instant can give
 * different dates on servers in different zones.
 */
package com.yh.zenrovo.engine.service.pdfmodel;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * PDF日期 → OFD日期（文档信息与附件）
 */
public class DateConverter {

    /**
     * 按本地时区取日期
     */
    public static LocalDate toLocalDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
