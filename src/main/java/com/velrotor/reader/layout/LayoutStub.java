/*
 * Declares a final class with an empty body and no behavior.
 */
package com.velrotor.reader.layout;

public final class LayoutStub
{}
