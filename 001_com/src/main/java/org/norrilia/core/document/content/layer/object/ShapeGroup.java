/*
 * Builds a PathObject element whose ID comes from a ResourceContext and whose geometry is a
 * PathBuilder stored as the AbbreviatedData child; childOrder hands ORDER to OfdElement as the
 * sequence of child names.
 */
package org.norrilia.core.document.content.layer.object;

import org.norrilia.core.basic.ResourceContext;
import org.norrilia.core.graph.path.PathBuilder;

/**
 * 路径对象（PathObject）
 */
public class ShapeGroup extends GraphicUnit {

    private static final String[] ORDER = {"Actions", "Clips", "StrokeColor", "FillColor", "AbbreviatedData"};

    public ShapeGroup(ResourceContext id) {
        super("PathObject");
        setAttr("ID", id);
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setPathData(PathBuilder path) {
        setChild("AbbreviatedData", path);
    }
}
