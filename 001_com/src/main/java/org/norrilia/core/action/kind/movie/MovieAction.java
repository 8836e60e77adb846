/*
 * Movie action body; the chosen operation is written by constant name to the Operator attribute.
 */
package org.norrilia.core.action.kind.movie;

import org.norrilia.core.action.kind.ActionBody;

/**
 * 播放视频（Movie）
 */
public class MovieAction extends ActionBody {

    public MovieAction() {
        super("Movie");
    }

    public void setType(MovieType type) {
        setAttr("Operator", type);
    }
}
