/*
 * URI action body whose only attribute is the target address; null removes it.
 */
package org.norrilia.core.action.kind;

/**
 * 超链接（URI）
 */
public class UriAction extends ActionBody {

    public UriAction() {
        super("URI");
    }

    public UriAction setUri(String uri) {
        setAttr("URI", uri);
        return this;
    }
}
