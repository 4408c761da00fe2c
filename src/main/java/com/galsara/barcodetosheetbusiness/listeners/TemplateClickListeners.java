package com.galsara.barcodetosheetbusiness.listeners;

/**
 * Told when a template card is tapped.
 */
public interface TemplateClickListeners {
    void onTemplateClick(int position);
}
