/*
 * Goto action body holding one Dest child; setting a new destination replaces the previous one.
 */
package org.norrilia.core.action.kind.jump;

import org.norrilia.core.action.kind.ActionBody;

/**
 * 本文档内跳转（Goto）
 */
public class GoToAction extends ActionBody {

    public GoToAction() {
        super("Goto");
    }

    public GoToAction setDestination(Destination dest) {
        setChild(dest);
        return this;
    }
}
