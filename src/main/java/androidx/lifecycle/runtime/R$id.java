/*
 * Declares one integer resource id as a compile-time constant.
 */
package androidx.lifecycle.runtime;

public abstract class R$id {
    public final static int view_tree_lifecycle_owner = 2131231029;
}
