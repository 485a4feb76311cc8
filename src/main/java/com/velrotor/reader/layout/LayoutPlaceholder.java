/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.velrotor.reader.layout;

public final class LayoutPlaceholder {}
