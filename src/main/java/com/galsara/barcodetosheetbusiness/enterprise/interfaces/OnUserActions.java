/*
 * Single callback delivering a Boolean result, which is boxed and so may be null.
 */
package com.galsara.barcodetosheetbusiness.enterprise.interfaces;

public interface OnUserActions {
    void onUserExists(Boolean result);
}
