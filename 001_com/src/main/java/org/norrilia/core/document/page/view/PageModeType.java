/*
 * Window mode choices, passed by CatalogInfo as its PageMode child.
 */
package org.norrilia.core.document.page.view;

/**
 * 窗口模式
 */
public enum PageModeType {
    None, UseOutlines, UseThumbs, FullScreen, UseCustomTags, UseAttatchs
}
