/*
 * Pages element whose children are read back as Page objects.
 */
package org.norrilia.core.basic.pages;

import java.util.ArrayList;
import java.util.List;

import org.dom4j.Element;
import org.norrilia.core.OfdElement;

/**
 * 页面列表（Pages）
 */
public class Pages extends OfdElement {

    public Pages() {
        super("Pages");
    }

    public List<Page> getPageList() {
        List<Page> list = new ArrayList<>();
        for (Element e : elements()) {
            // Parsed children are plain elements, so each one is wrapped as a new Page copy.
            // Changes to those copies do not reach this tree.
            list.add(e instanceof Page ? (Page) e : new Page(e));
        }
        return list;
    }
}
