/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.effect;

/** A loaded effect: where it came from, its bytes and how long it plays. */
public class EffectComposition {
    public static final long DEFAULT_DURATION = 2000;

    private final String source;
    private final byte[] data;

    public EffectComposition(String source, byte[] data) {
        this.source = source;
        this.data = data;
    }

    public String getSource() {
        return source;
    }

    public byte[] getData() {
        return data;
    }

    public long getDuration() {
        return DEFAULT_DURATION;
    }
}
