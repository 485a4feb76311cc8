/*
 * Declares an empty final class with no members of its own.
 */
package com.velrotor.reader.audio.universe.di;

public final class AudioUniverseDiPlaceholderA {
}
