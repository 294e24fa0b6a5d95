/*
 * Stand-in for the GJ effect renderer (com.gj.effect, com.gj.resource.loader), which is not served.
 * A plain renderer that lets the app run: it fetches an effect file, holds it as a composition and
 * "plays" it as an animation of fixed length.
 */
package com.gj.resource.loader;

/** Brings the bytes of an effect resource; null when they cannot be had. */
public interface ResourceFetcher {
    byte[] fetch(String url);
}
