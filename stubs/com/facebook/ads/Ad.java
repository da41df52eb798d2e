package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's Ad (its served build fails verification under
 * Robolectric on Java 17, and it needs Facebook's ad servers).
 */
public interface Ad {
}
