/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.resource.loader;

import com.gj.effect.EffectComposition;

/** Accepts any non-empty resource as a composition of the default length. */
public class DefaultResourceParser implements ResourceParser {
    @Override
    public EffectComposition parse(String url, byte[] data) {
        if (data == null || data.length == 0) {
            return null;
        }
        return new EffectComposition(url, data);
    }
}
