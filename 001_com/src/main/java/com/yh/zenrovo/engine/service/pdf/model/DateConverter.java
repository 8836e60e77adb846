package com.yh.zenrovo.engine.service.pdf.model;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Date;

/**
 * PDF日期 → 附件日期
 */
public class DateConverter {

    public static LocalDate toDate(Date date) {
        return date.toInstant().atZone(ZoneId.systemDefault()).toLocalDate();
    }
}
