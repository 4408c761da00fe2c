// Stand-in for CarouselView (com.synnapps.carouselview): a FrameLayout holding a swipeable
// ViewPager of ImageViews; the ImageListener fills each page and taps go to the ImageClickListener.
// No page indicator or auto-play; the XML attrs (stubs/res/values/attrs.xml) are accepted and unused.
package com.synnapps.carouselview;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class CarouselView extends FrameLayout {
    private final ViewPager viewPager;
    private ImageListener imageListener;
    private ImageClickListener imageClickListener;

    /**
     * Only this two-argument constructor exists here, so the view can be inflated from XML but not
     * built with new CarouselView(context), which the library allows.
     */
    public CarouselView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Colour of the page indicator, which this stand-in does not draw. */
    public void setPageColor(int pageColor) {
    }

    public void setImageListener(ImageListener imageListener) {
        this.imageListener = imageListener;
    }

    public void setImageClickListener(ImageClickListener imageClickListener) {
        this.imageClickListener = imageClickListener;
    }

    public void setPageCount(final int pageCount) {
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pageCount;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (imageClickListener != null) imageClickListener.onClick(position);
                    }
                });
                if (imageListener != null) imageListener.setImageForPosition(position, imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
    }
}
