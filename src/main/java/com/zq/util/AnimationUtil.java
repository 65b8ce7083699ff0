/*
 * Builds fade animations on a view's alpha. enterwindow fades from transparent to opaque and
 * outwindow does the reverse, each over the given duration in milliseconds; callers attach and
 * start them.
 */
package com.zq.util;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

public class AnimationUtil {

    public static Animation enterwindow(int duration) {
        Animation alphaanimation = new AlphaAnimation(0, 1);
        alphaanimation.setDuration(duration);
        return alphaanimation;
    }
    public static Animation outwindow(int duration) {
        Animation alphaanimation = new AlphaAnimation(1, 0);
        alphaanimation.setDuration(duration);
        return alphaanimation;
    }
}
