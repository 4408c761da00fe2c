/*
 * Contract with two no-argument callbacks for implementers; neither returns a value.
 */
package com.galsara.barcodetosheetbusiness.enterprise.interfaces;

public interface AddEnterpriseCallback {
    void addEnterpriseCallback();
    void addUsersNowCallback();
}
