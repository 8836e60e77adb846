/*
 * Attachments element; children are appended in call order.
 */
package org.norrilia.core.attachment;

import org.norrilia.core.OfdElement;

/**
 * 附件列表（Attachments）
 */
public class Attachments extends OfdElement {

    public Attachments() {
        super("Attachments");
    }
}
