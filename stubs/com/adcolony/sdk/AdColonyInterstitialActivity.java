package com.adcolony.sdk;

/**
 * Stand-in: present so that the library detects AdColony.
 */
public class AdColonyInterstitialActivity {
}
