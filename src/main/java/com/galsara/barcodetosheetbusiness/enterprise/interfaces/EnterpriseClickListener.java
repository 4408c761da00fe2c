/*
 * Callbacks that pass a list position for a layout click or a delete-icon click.
 */
package com.galsara.barcodetosheetbusiness.enterprise.interfaces;

public interface EnterpriseClickListener {
    void enterpriseLayoutClicked(int position);
    void deleteIconClicked(int position);
}
