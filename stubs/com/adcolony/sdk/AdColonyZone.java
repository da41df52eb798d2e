package com.adcolony.sdk;

/**
 * Stand-in for AdColony's zone, handed to onRequestNotFilled.
 */
public class AdColonyZone {
}
