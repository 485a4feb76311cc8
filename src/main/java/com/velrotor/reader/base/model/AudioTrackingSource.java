package com.velrotor.reader.base.model;

import java.io.Serializable;

/**
 * Where audio was started from, for tracking.
 */
public abstract class AudioTrackingSource implements Serializable {
    private final String name;

    /**
     * Protected, and the only subclass has a private constructor, so the fixed constants are the
     * only names there are.
     */
    protected AudioTrackingSource(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Audio started from the audio universe and the places that show it. */
    public static final class AudioUniverse extends AudioTrackingSource {
        public static final AudioUniverse KIOSK = new AudioUniverse("AudioUniverse/Kiosk");

        private AudioUniverse(String name) {
            super(name);
        }
    }
}
