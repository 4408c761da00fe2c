/*
 * Declares an empty public class with no fields or methods.
 */
package com.galsara.barcodetosheetbusiness.enterprise.classes;

public class SubscriptionExpiryCheck {

}
