/*
 * Adds empty space before the first item and after the last item of a horizontal RecyclerView,
 * with the sides swapped for a reversed layout.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class FirstLastItemSpacesDecoration extends RecyclerView.ItemDecoration {
    private final int directSpace;
    private final int reverseSpace;

    /**
     * With space 16 and no reversal, the first item gets 16 on its left and the last item 16 on
     * its right; reversed, they get it on the right and left.
     */
    public FirstLastItemSpacesDecoration(int space, boolean reverseLayout) {
        if(reverseLayout) {
            directSpace = 0;
            reverseSpace = space;
        }else {
            directSpace = space;
            reverseSpace = 0;
        }
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Compares against the item count from the state, not the number of visible children.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.right = directSpace;
            outRect.left = reverseSpace;
        }

        // A single item is both first and last, and keeps the space of each.
        if (parent.getChildAdapterPosition(view) == 0) {
            // Math.max keeps the 16 px that the last-item branch already set when there is only
            // one item.
            outRect.right = Math.max(outRect.right, reverseSpace);
            outRect.left = Math.max(outRect.left, directSpace);
        }
    }
}
