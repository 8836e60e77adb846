/*
 * Mutable Lombok holder for one attachment, made either from an outside file (name and Path) or
 * from in-memory bytes with a package path; the date is set afterwards.
 */
package org.norrilia.layout.element;

import java.nio.file.Path;
import java.time.LocalDate;

import lombok.Data;

/**
 * 附件：文件名、包内路径、内容或外部文件，以及日期
 */
@Data
public class FileEntry {
    private String name;
    private String path;
    private Path file;
    private byte[] data;
    private LocalDate date;

    public FileEntry(String name, Path file) {
        this.name = name;
        this.file = file;
    }

    public FileEntry(String name, String path, byte[] data) {
        this.name = name;
        this.path = path;
        this.data = data;
    }
}
