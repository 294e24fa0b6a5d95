/* Stand-in for SVGAPlayer's SVGAVideoEntity: the parsed animation, its length. */
package com.opensource.svgaplayer;

public class SVGAVideoEntity {
    final int duration;

    SVGAVideoEntity(int duration) {
        this.duration = duration;
    }
}
