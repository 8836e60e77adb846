/*
 * Page layout choices, passed by CatalogInfo as its PageLayout child.
 */
package org.norrilia.core.document.page.view;

/**
 * 页面布局
 */
public enum LayoutType {
    OnePage, OneColumn, TwoColumnL, TwoColumnR, TwoPageL, TwoPageR
}
