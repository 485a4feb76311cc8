/*
 * Final class with no fields, methods or constructors declared; it only defines a type.
 */
package com.velrotor.reader.core.di.app;

public final class AppDiStubTwo {
}
