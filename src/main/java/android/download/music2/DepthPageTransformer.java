package android.download.music2;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Slides the page leaving to the left away as usual, while the page entering from the right fades
 * in and grows from 75% to full size, so it seems to come up from below.
 */
public class DepthPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.75f;

    @Override
    public void transformPage(View page, float position) {
        if (position <= 0 || position >= 1) {
            // On screen, leaving to the left, or off screen: drawn as is.
            page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
            page.setTranslationX(0f);
            page.setScaleX(1f);
            page.setScaleY(1f);
        } else {
            // Entering from the right: held in place against the scroll, fading and growing in.
            page.setAlpha(1 - position);
            page.setTranslationX(page.getWidth() * -position);
            float scale = MIN_SCALE + (1 - MIN_SCALE) * (1 - position);
            page.setScaleX(scale);
            page.setScaleY(scale);
        }
    }
}
