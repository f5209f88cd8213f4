/*
 * Integer identifiers for three viewfinder colors; the private constructor blocks instantiation.
 */
package me.dm7.barcodescanner.core;

public final class R$color {
    public static final int viewfinder_border = 2131099939;
    public static final int viewfinder_laser = 2131099940;
    public static final int viewfinder_mask = 2131099941;

    private R$color() {
    }
}
