package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network's banner sizes.
 */
public final class AdSize {
    public static final AdSize BANNER_320_50 = new AdSize("320x50");
    public static final AdSize RECTANGLE_HEIGHT_250 = new AdSize("300x250");

    /**
     * Only a name is kept; the public class also offers getWidth and getHeight.
     */
    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
