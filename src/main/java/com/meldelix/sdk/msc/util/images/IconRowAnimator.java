/*
 * Fills a LinearLayout with a row of new image views, one per URL up to a limit. Each view gets an
 * ImageViewAnimator that loads its image and fades it from alpha 0 to 1 over 750 ms. The animators
 * are added to a Chainer, and runAll is called once all views are in place.
 */
package com.meldelix.sdk.msc.util.images;

import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.meldelix.sdk.msc.util.TaskChainer.Chainer;

import java.util.List;

public class IconRowAnimator {
    public interface ViewInitializer {
        public void initializeView(ImageView view);
    }

    public void loadAndAnimate(LinearLayout container, List<String> uris, int maxIcons, ViewInitializer initializer)
    {
        container.removeAllViews();
        Chainer chainer = new Chainer();
        int i = 0;
        for (String uri : uris) {
            // The counter is incremented before the check, so with maxIcons 3 and five URLs, URLs
            // 1 to 3 get views and the fourth breaks the loop; zero or less yields no views.
            if (++i > maxIcons) {
                break;
            }
            ImageView view = new ImageView(container.getContext());
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            view.setLayoutParams(params);
            view.setAdjustViewBounds(true);
            if (initializer != null) {
                initializer.initializeView(view);
            }
            chainer.add(new ImageViewAnimator(view, uri, 0.f, 1.f, 750), 200);
            container.addView(view);
        }
        chainer.runAll();
    }
}
