/* Stand-in for florent37 ViewAnimator's AnimationListener (not served); b_2 = Stop. */
package com.github.florent37.viewanimator;

public class b {
    public interface b_2 {
        void a();
    }
}
