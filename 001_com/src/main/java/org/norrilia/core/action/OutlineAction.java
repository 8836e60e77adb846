/*
 * Actions element that collects Action entries in the order they are added; it declares no child
 * order.
 */
package org.norrilia.core.action;

import org.norrilia.core.OfdElement;

/**
 * 动作序列（Actions）
 */
public class OutlineAction extends OfdElement {

    public OutlineAction() {
        super("Actions");
    }

    public void addAction(ActionEntry action) {
        add(action);
    }
}
