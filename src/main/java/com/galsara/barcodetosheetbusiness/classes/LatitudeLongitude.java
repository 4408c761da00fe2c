package com.galsara.barcodetosheetbusiness.classes;

/**
 * A location fix; used only as a type.
 */
public class LatitudeLongitude {
}
