/*
 * Declares an empty public class with no fields or methods.
 */
package com.sun.jimi.core.util;

public class ColorReducer {}
