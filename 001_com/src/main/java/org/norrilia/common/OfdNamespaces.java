package org.norrilia.common;

import java.time.format.DateTimeFormatter;

import org.dom4j.Namespace;

/**
 * OFD命名空间
 */
public class OfdNamespaces {
    /** 命名空间URL */
    public static final String NAMESPACE_URI = "http://www.ofdspec.org/2016";
    /** 命名空间前缀 */
    public static final String PREFIX = "ofd";
    /** 命名空间前缀加冒号 */
    public static final String PREFIX_WITH_COLON = "ofd:";
    /** OFD命名空间 */
    public static final Namespace OFD_NAMESPACE = new Namespace(PREFIX, NAMESPACE_URI);
    /** 默认命名空间 */
    public static final Namespace DEFAULT_NAMESPACE = new Namespace("", NAMESPACE_URI);
    /** 日期格式化器 */
    public static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    /** 日期时间格式化器 */
    public static final DateTimeFormatter DATE_TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");
}
