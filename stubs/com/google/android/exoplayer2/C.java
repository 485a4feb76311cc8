// Stand-in for ExoPlayer's com.google.android.exoplayer2.C (ExoPlayer is served by no registry here): the constants the other stand-ins use.
package com.google.android.exoplayer2;

public final class C {
    /** A length that is not known. */
    public static final long LENGTH_UNSET = -1;
    /** What a read returns at the end of the input. */
    public static final int RESULT_END_OF_INPUT = -1;

    private C() {
    }
}
