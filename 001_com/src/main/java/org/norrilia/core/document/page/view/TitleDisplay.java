/*
 * Title bar choices, stored by CatalogInfo under its TabDisplay child.
 */
package org.norrilia.core.document.page.view;

/**
 * 标题栏显示
 */
public enum TitleDisplay {
    DocTitle, FileName
}
