/* Stand-in for SVGAPlayer's SVGACallback (callers' names: a() onPause, b() onFinished, c() onRepeat, a(int, double) onStep). */
package com.opensource.svgaplayer;

public interface e {
    void a();

    void b();

    void c();

    void a(int frame, double percentage);
}
