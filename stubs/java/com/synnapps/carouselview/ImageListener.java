// Stand-in for CarouselView (com.synnapps.carouselview): the app fills each page's ImageView.
package com.synnapps.carouselview;

import android.widget.ImageView;

public interface ImageListener {
    void setImageForPosition(int position, ImageView imageView);
}
