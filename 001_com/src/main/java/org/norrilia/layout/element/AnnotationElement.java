/*
 * Builds an Annot element with ID and Type attributes, an optional Creator attribute and a Remark
 * child; childOrder gives Parameters, Remark, Appearance as the child sequence.
 */
package org.norrilia.layout.element;

import org.norrilia.core.OfdElement;
import org.norrilia.core.annotation.kind.Annotation;

/**
 * 注释（Annot）
 */
public class AnnotationElement extends OfdElement {

    private static final String[] ORDER = {"Parameters", "Remark", "Appearance"};

    public AnnotationElement(long id, Annotation type) {
        super("Annot");
        setAttr("ID", id);
        setAttr("Type", type);
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setCreator(String creator) {
        setAttr("Creator", creator);
    }

    public void setRemark(String remark) {
        setChild("Remark", remark);
    }
}
