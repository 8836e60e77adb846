package org.norrilia.common.res.media;

/**
 * 多媒体资源类型（MultiMedia 的 Type 属性）
 */
public enum MediaType {
    /** 图像 */
    Image,
    /** 音频 */
    Audio,
    /** 视频 */
    Video
}
