/*
 * Builds a CustomData element with a Name attribute and the value as text; a null value becomes
 * empty text.
 */
package org.norrilia.core.structure.body.info;

import org.norrilia.core.OfdElement;

/**
 * 自定义属性（CustomData）
 */
public class CustomData extends OfdElement {

    public CustomData(String name, String value) {
        super("CustomData");
        setAttr("Name", name);
        setText(value == null ? "" : value);
    }
}
