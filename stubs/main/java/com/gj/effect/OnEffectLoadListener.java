/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.effect;

/** Told on the main thread when a load ends; a null composition means it failed. */
public interface OnEffectLoadListener {
    void onLoadComplete(EffectComposition composition);
}
