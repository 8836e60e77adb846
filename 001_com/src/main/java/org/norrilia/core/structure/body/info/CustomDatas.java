/*
 * Builds the CustomDatas container to which CustomData entries are appended; DocInfo holds it as
 * its last ordered child.
 */
package org.norrilia.core.structure.body.info;

import org.norrilia.core.OfdElement;

/**
 * 自定义属性集合（CustomDatas）
 */
public class CustomDatas extends OfdElement {

    public CustomDatas() {
        super("CustomDatas");
    }

    public void addCustomData(CustomData data) {
        add(data);
    }
}
