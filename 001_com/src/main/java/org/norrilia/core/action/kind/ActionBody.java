/*
 * Common base for action body elements; each subclass passes its own element name.
 */
package org.norrilia.core.action.kind;

import org.norrilia.core.OfdElement;

/**
 * 动作内容（Goto、URI、Sound、Movie）
 */
public abstract class ActionBody extends OfdElement {

    protected ActionBody(String name) {
        super(name);
    }
}
