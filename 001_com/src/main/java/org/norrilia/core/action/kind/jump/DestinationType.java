/*
 * Region types written by constant name into the Dest Type attribute.
 */
package org.norrilia.core.action.kind.jump;

/**
 * 目标区域类型
 */
public enum DestinationType {
    XYZ, Fit, FitH, FitV, FitR
}
