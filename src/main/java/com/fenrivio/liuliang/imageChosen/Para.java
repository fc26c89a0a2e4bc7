/*
 * Holds two mutable static ints, maxSiz and resultCode, shared by any caller.
 */
package com.fenrivio.liuliang.imageChosen;

public class Para {
    public static int maxSiz = 6;
    public static int resultCode = 1;
}
