/*
 * dom4j root element for a page annotation file in the OFD namespace, either empty or rebuilt from
 * a parsed root.
 */
package org.norrilia.common.annotation.model;

import org.dom4j.Element;
import org.dom4j.tree.DefaultElement;
import org.norrilia.common.OfdNamespaces;

/**
 * 页面注释文件（PageAnnot，Pages/Page_N/Annotation.xml）
 */
public class AnnotationDoc extends DefaultElement {

    /** 页面注释文件根节点名称 */
    public static final String NAME = "PageAnnot";

    /**
     * 新建空的页面注释文件
     */
    public AnnotationDoc() {
        super(NAME, OfdNamespaces.OFD_NAMESPACE);
    }

    /**
     * 由已有页面注释文件的根节点构造，复制其属性与全部注释
     *
     * @param root 已有文件的根节点
     */
    public AnnotationDoc(Element root) {
        // Starts from the empty PageAnnot root in the OFD namespace and then copies attributes and
        // content onto it, so the result keeps its own name and namespace.
        this();
        appendAttributes(root);
        appendContent(root);
    }
}
