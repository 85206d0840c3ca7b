package com.fenvitor.playerlibrary.model;

/** An ad placed in the layout (banners, native ads). */
public abstract class LayoutAdConfig extends AdvertisingConfig {

    /** Banner sizes: SMALL a phone banner, MEDIUM a large banner, LARGE a rectangle. */
    public enum SizeEnum { SMALL, MEDIUM, LARGE }

    private SizeEnum size;

    /** Null means the network's default size. */
    public SizeEnum getSize() { return size; }
}
