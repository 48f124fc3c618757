/*
 * Plays a 300 ms platform slide-out animation on a view and sets the view to GONE when the
 * animation ends, so it leaves the layout; the listener then drops its reference to the view.
 */
package net.bririvex.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class CloseAnimator
{
    public static void animate(View view)
    {
        Animation animation = AnimationUtils.makeOutAnimation(view.getContext(), true);
        animation.setDuration(300);
        animation.setAnimationListener(new CloseAnimationListener(view));

        view.startAnimation(animation);
    }

    private static class CloseAnimationListener implements Animation.AnimationListener
    {
        private View fView;

        public CloseAnimationListener(View view)
        {
            fView = view;
        }

        @Override
        public void onAnimationStart(Animation animation)
        {

        }

        @Override
        public void onAnimationEnd(Animation animation)
        {
            // GONE is applied only at the end, so the view stays in place while it slides out.
            fView.setVisibility(View.GONE);
            fView = null;
        }

        @Override
        public void onAnimationRepeat(Animation animation)
        {

        }
    }
}
