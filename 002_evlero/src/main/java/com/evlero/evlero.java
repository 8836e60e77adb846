/*
 * Declares an empty public class with no members or behavior.
 */
package com.evlero;

public class evlero {
}
