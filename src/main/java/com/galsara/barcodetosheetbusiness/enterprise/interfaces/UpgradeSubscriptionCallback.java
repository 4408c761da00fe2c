/*
 * Single no-argument callback that implementers act on when it is invoked.
 */
package com.galsara.barcodetosheetbusiness.enterprise.interfaces;

public interface UpgradeSubscriptionCallback {
    void upgradeCallback();
}
