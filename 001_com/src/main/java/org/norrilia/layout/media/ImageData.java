/*
 * Describes one image to place, in millimetres: its source is either a file, from which fileName
 * is taken, or bytes with a given name. The setters for position, x, y, width and height return
 * this for chaining, while setMatrix returns nothing.
 */
package org.norrilia.layout.media;

import java.nio.file.Path;

import lombok.Getter;

/**
 * 图像：文件或字节内容，位置与尺寸（毫米）以及变换矩阵
 */
@Getter
public class ImageData {
    private Path file;
    private String fileName;
    private byte[] data;
    private Position position;
    private double x;
    private double y;
    private double width;
    private double height;
    /**
     * Starts as the identity in six-number a b c d e f form.
     */
    private double[] matrix = {1, 0, 0, 1, 0, 0};

    public ImageData(double width, double height, Path file) {
        this.width = width;
        this.height = height;
        this.file = file;
        // A null file leaves fileName null instead of throwing.
        this.fileName = file == null ? null : file.getFileName().toString();
    }

    public ImageData(double width, double height, String fileName, byte[] data) {
        this.width = width;
        this.height = height;
        this.fileName = fileName;
        this.data = data;
    }

    public ImageData setPosition(Position position) {
        this.position = position;
        return this;
    }

    public ImageData setX(double x) {
        this.x = x;
        return this;
    }

    public ImageData setY(double y) {
        this.y = y;
        return this;
    }

    public ImageData setWidth(double width) {
        this.width = width;
        return this;
    }

    public ImageData setHeight(double height) {
        this.height = height;
        return this;
    }

    public void setMatrix(double[] matrix) {
        this.matrix = matrix;
    }
}
