/*
 * Builds an ImageObject element with its ID set at construction and a ResourceID attribute naming
 * the image resource.
 */
package org.norrilia.core.document.content.layer.object;

/**
 * 图像对象（ImageObject）
 */
public class PatternFill extends GraphicUnit {

    public PatternFill(long id) {
        super("ImageObject");
        setId(id);
    }

    public void setResourceId(long resourceId) {
        setAttr("ResourceID", resourceId);
    }
}
