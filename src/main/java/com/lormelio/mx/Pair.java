/*
 * Holds two values fixed at construction; callers cast what they get back.
 */
package com.lormelio.mx;

public class Pair {

    private final Object left;
    private final Object right;

    public Pair(Object left, Object right) {
        this.left = left;
        this.right = right;
    }

    public Object getLeft() {
        return left;
    }

    public Object getRight() {
        return right;
    }
}
