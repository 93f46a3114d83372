// Stand-in for MPAndroidChart's Easing (the 3.0.0-beta EasingOption form): easing curves for chart animations.
package com.github.mikephil.charting.animation;

public class Easing {

    public enum EasingOption {
        EaseInCirc;

        public float getInterpolation(float t) {
            return (float) -(Math.sqrt(1 - t * t) - 1);
        }
    }
}
