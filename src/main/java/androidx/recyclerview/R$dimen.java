/*
 * Declares three integer dimension resource ids as compile-time constants.
 */
package androidx.recyclerview;

public abstract class R$dimen {
    public final static int fastscroll_default_thickness = 2131034282;
    public final static int fastscroll_margin = 2131034283;
    public final static int fastscroll_minimum_range = 2131034284;
}
