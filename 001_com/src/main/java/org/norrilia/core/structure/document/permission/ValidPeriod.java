/*
 * Builds a ValidPeriod element with StartDate and EndDate attributes in
 * OfdNamespaces.DATE_TIME_FORMAT; a null bound leaves its attribute out, giving an open-ended
 * period.
 */
package org.norrilia.core.structure.document.permission;

import java.time.LocalDateTime;

import org.norrilia.common.OfdNamespaces;
import org.norrilia.core.OfdElement;

/**
 * 有效期（ValidPeriod）
 */
public class ValidPeriod extends OfdElement {

    public ValidPeriod(LocalDateTime start, LocalDateTime end) {
        super("ValidPeriod");
        if (start != null) setAttr("StartDate", start.format(OfdNamespaces.DATE_TIME_FORMAT));
        if (end != null) setAttr("EndDate", end.format(OfdNamespaces.DATE_TIME_FORMAT));
    }
}
