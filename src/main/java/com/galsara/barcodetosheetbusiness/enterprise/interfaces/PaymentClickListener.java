/*
 * Single callback passing the position of the clicked linear layout.
 */
package com.galsara.barcodetosheetbusiness.enterprise.interfaces;

public interface PaymentClickListener {
    void onLinearLayoutClick(int position);
}
