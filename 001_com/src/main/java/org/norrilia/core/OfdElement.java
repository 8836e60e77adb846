/*
 * Base for OFD XML nodes: dom4j elements in the OFD namespace, with helpers to set or drop
 * attributes and unique children and to format numbers. Subclasses that override childOrder get
 * their element children inserted in that order, whatever order their setters are called in.
 */
package org.norrilia.core;

import java.util.List;

import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.QName;
import org.dom4j.tree.DefaultElement;
import org.norrilia.common.OfdNamespaces;

/**
 * OFD节点基类：OFD命名空间下的dom4j元素
 */
public class OfdElement extends DefaultElement {

    public OfdElement(String name) {
        super(new QName(name, OfdNamespaces.OFD_NAMESPACE));
    }

    /**
     * 以已解析节点的内容构造
     */
    public OfdElement(Element e) {
        // Clones each content node, so the parsed source tree is left unchanged.
        this(e.getName());
        appendAttributes(e);
        for (Node n : e.content()) {
            add((Node) n.clone());
        }
    }

    public static OfdElement create(String localName) {
        return new OfdElement(localName);
    }

    /**
     * 子节点的规定顺序，无规定时为null
     */
    protected String[] childOrder() {
        return null;
    }

    /**
     * 按规定顺序插入子节点
     */
    @Override
    public void add(Element e) {
        // Elements not listed in the order go to the end. Otherwise the new element goes before
        // the first existing element ranked higher, so equal ranks keep insertion order. For
        // example, with order {A,B,C} and content A,C, adding B places it at index 1.
        String[] order = childOrder();
        int rank = rank(order, e.getName());
        if (rank < 0) {
            super.add(e);
            return;
        }
        List<Node> content = content();
        int pos = content.size();
        for (int i = 0; i < content.size(); i++) {
            Node n = content.get(i);
            if (n instanceof Element && rank(order, ((Element) n).getName()) > rank) {
                pos = i;
                break;
            }
        }
        content.add(pos, e);
    }

    /**
     * Index of name in order, or -1 when there is no order or the name is not listed.
     */
    private static int rank(String[] order, String name) {
        if (order == null) return -1;
        for (int i = 0; i < order.length; i++) {
            if (order[i].equals(name)) return i;
        }
        return -1;
    }

    /**
     * 设置属性，值为null时删除
     */
    protected void setAttr(String name, Object value) {
        // Null removes the attribute only if it is present. Any other value is stored by its
        // toString, so enums write their constant name and Boolean writes true or false.
        if (value == null) {
            if (attribute(name) != null) remove(attribute(name));
        } else {
            addAttribute(name, value.toString());
        }
    }

    protected String attr(String name) {
        return attributeValue(name);
    }

    /**
     * 设置同名唯一子节点（替换已有），值为null时删除
     */
    protected void setChild(String name, Object value) {
        // Replaces any existing child of that name with a new OFD element whose text is the
        // value's toString.
        if (value == null) {
            removeChild(name);
            return;
        }
        OfdElement e = new OfdElement(name);
        e.setText(value.toString());
        setChild(e);
    }

    /**
     * Only the first child with that name is removed, because element(name) returns the first
     * match.
     */
    protected void setChild(Element child) {
        removeChild(child.getName());
        add(child);
    }

    protected void removeChild(String name) {
        Element old = element(name);
        if (old != null) remove(old);
    }

    protected String childText(String name) {
        Element e = element(name);
        return e == null ? null : e.getText();
    }

    /**
     * 数值保留三位小数，整数不带小数点
     */
    public static String fmt(double v) {
        // Rounds half up to three decimals, and whole results print without a fraction. For
        // example, 2.0004 gives "2" and 1.23456 gives "1.235".
        double r = Math.round(v * 1000) / 1000.0;
        if (r == Math.rint(r)) return String.valueOf((long) r);
        return String.valueOf(r);
    }
}
