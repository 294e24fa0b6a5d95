/* Stand-in for SVGAPlayer's SVGAVideoEntity (callers' name p): the parsed animation, its length. */
package com.opensource.svgaplayer;

public class p {
    final int duration;

    p(int duration) {
        this.duration = duration;
    }
}
