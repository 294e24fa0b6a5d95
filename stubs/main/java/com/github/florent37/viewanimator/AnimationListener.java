/* Stand-in for florent37 ViewAnimator's AnimationListener (not served). */
package com.github.florent37.viewanimator;

public class AnimationListener {
    public interface Stop {
        void onStop();
    }
}
