/*
 * Builds the VPreferences element: page mode, layout, title-bar display and three hide flags are
 * each stored as a named child, and childOrder hands ORDER to OfdElement as the sequence of those
 * names.
 */
package org.norrilia.core.document.page.view;

import org.norrilia.core.OfdElement;

/**
 * 视图首选项（VPreferences）
 */
public class CatalogInfo extends OfdElement {

    private static final String[] ORDER = {"PageMode", "PageLayout", "TabDisplay", "HideToolbar", "HideMenubar", "HideWindowUI"};

    public CatalogInfo() {
        super("VPreferences");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setPageMode(PageModeType mode) {
        setChild("PageMode", mode);
    }

    public void setPageLayout(LayoutType layout) {
        setChild("PageLayout", layout);
    }

    public void setTitleDisplay(TitleDisplay display) {
        // The title-bar choice is stored under the child name TabDisplay, the third entry in
        // ORDER.
        setChild("TabDisplay", display);
    }

    public void setHideToolbar(boolean hide) {
        setChild("HideToolbar", hide);
    }

    public void setHideMenubar(boolean hide) {
        setChild("HideMenubar", hide);
    }

    public void setHideWindowUI(boolean hide) {
        setChild("HideWindowUI", hide);
    }
}
