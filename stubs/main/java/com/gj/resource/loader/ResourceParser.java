/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.resource.loader;

import com.gj.effect.EffectComposition;

/** Turns an effect resource's bytes into something the effect view can play; null on failure. */
public interface ResourceParser {
    EffectComposition parse(String url, byte[] data);
}
