/*
 * Holds one compile-time int constant that callers' compiled code inlines.
 */
package com.onetrust.otpublishers.headless;

public final class OtMiscResourceIds {
    public static final int miscResId = 2132083308;
}
