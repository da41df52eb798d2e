package com.facebook.ads;

/**
 * Stand-in: present so that the library detects Facebook Audience Network.
 */
public class AudienceNetworkActivity {
}
