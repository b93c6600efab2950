/*
 * Declares a single integer attribute resource id as a compile-time constant.
 */
package androidx.recyclerview;

public abstract class R$attr {
    public final static int recyclerViewStyle = 2130837805;
}
