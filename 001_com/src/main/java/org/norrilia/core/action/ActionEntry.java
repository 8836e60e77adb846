/*
 * Action element that records a trigger event and an action body.
 */
package org.norrilia.core.action;

import org.norrilia.core.OfdElement;
import org.norrilia.core.action.kind.ActionBody;

/**
 * 动作（Action）
 */
public class ActionEntry extends OfdElement {

    public ActionEntry() {
        super("Action");
    }

    /**
     * Writes the event's constant name as the Event attribute; null removes it.
     */
    public ActionEntry setTrigger(ActionTrigger trigger) {
        setAttr("Event", trigger);
        return this;
    }

    public ActionEntry setBody(ActionBody body) {
        setChild(body);
        return this;
    }
}
