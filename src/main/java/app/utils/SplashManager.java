/*
 * Singleton that covers a container with a full-size view carrying the launcher_mask background,
 * then fades it to transparent over 500 ms and detaches it. attachTo must run before
 * fadeOutAndRemove, since both share the single maskView field, which is cleared once the fade
 * ends.
 */
package app.utils;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.android.game.R;

public class SplashManager {
    
    /**
     * The static instance holds a view tied to the activity; the annotation silences the lint leak
     * warning, and the reference is dropped when the fade ends.
     */
    @SuppressLint("StaticFieldLeak")
    private static SplashManager sInstance = new SplashManager();
    private View maskView;

    public static SplashManager getInstance() {
        return sInstance;
    }

    /**
     * Layout params depend on the container type: a FrameLayout gets the mask centred, a
     * RelativeLayout aligned to the parent bottom, and any other container the default params
     * addView supplies.
     */
    public void attachTo(Activity activity, ViewGroup container) {
        maskView = createMaskView(activity);
        
        if (container instanceof FrameLayout) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT,
                    Gravity.CENTER);
            container.addView(maskView, params);
        } else if (container instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            container.addView(maskView, params);
        } else {
            container.addView(maskView);
        }
    }

    private View createMaskView(Activity activity) {
        RelativeLayout contentView = new RelativeLayout(activity);
        contentView.setLayoutParams(new RelativeLayout.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        
        contentView.setBackgroundResource(R.drawable.launcher_mask);
        
        return contentView;
    }

    public void fadeOutAndRemove() {
        // Does nothing when attachTo was never called or the mask is already detached.
        if (maskView != null && maskView.getParent() != null) {
            maskView.animate()
                    .alpha(0f)
                    .setDuration(500)
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The parent is checked again because the view may have been removed
                            // elsewhere during the 500 ms fade.
                            if (maskView != null && maskView.getParent() != null) {
                                ((ViewGroup) maskView.getParent()).removeView(maskView);
                            }
                            maskView = null;
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    })
                    .start();
        }
    }
}
