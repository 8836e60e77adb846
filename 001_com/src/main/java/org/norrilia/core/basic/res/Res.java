/*
 * Resource file root element. Lists added in any order are placed as ColorSpaces, DrawParams,
 * Fonts, MultiMedias, then CompositeGraphicUnits, and BaseLoc is set as an attribute.
 */
package org.norrilia.core.basic.res;

import java.util.List;

import org.dom4j.Element;
import org.norrilia.core.OfdElement;
import org.norrilia.core.basic.res.items.DocumentResExtraList;
import org.norrilia.core.basic.res.items.DocumentResList;
import org.norrilia.core.basic.res.items.PublicResExtraList;
import org.norrilia.core.basic.res.items.PublicResList;
import org.norrilia.core.types.Loc;

/**
 * 资源文件（PublicRes.xml、DocumentRes.xml）
 */
public class Res extends OfdElement {

    private static final String[] ORDER = {"ColorSpaces", "DrawParams", "Fonts", "MultiMedias", "CompositeGraphicUnits"};

    public Res() {
        super("Res");
    }

    @Override
    protected String[] childOrder() {
        return ORDER;
    }

    public void setBaseLoc(Loc loc) {
        setAttr("BaseLoc", loc);
    }

    /**
     * Adds a MultiMedias element at its ranked position. Repeated calls add more lists instead of
     * replacing the old one.
     */
    public void addDocumentResList(DocumentResList list) {
        add(list);
    }

    public void addDocumentResExtraList(DocumentResExtraList list) {
        add(list);
    }

    public void addPublicResList(PublicResList list) {
        add(list);
    }

    public void addPublicResExtraList(PublicResExtraList list) {
        add(list);
    }

    /**
     * Element children in their stored order, which follows ORDER for the listed names.
     */
    public List<Element> getResources() {
        return elements();
    }
}
