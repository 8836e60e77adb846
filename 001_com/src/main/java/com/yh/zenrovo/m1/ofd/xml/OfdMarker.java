/*
 * Declares an empty package-private interface; implementing it adds no methods.
 */
package com.yh.zenrovo.m1.ofd.xml;

interface OfdMarker {
}
