/*
 * Annotations element with no declared child order.
 */
package org.norrilia.core.annotation;

import org.norrilia.core.OfdElement;

/**
 * 注释列表（Annotations）
 */
public class Annotations extends OfdElement {

    public Annotations() {
        super("Annotations");
    }
}
