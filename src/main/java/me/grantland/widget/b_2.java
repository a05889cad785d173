/*
 * Holds three int constants, b = 0, c = 1 and d = 2, and a three-element int array a.
 */
package me.grantland.widget;

public final class b_2 {
    public static final int b;
    public static final int c;
    public static final int d;
    public static final int[] a;

    static {
        b = 0;
        c = 1;
        d = 2;
        a = new int[]{2130969349, 2130969451, 2130969543};
    }
}
