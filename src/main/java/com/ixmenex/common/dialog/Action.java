package com.ixmenex.common.dialog;

/**
 * Callbacks taking one or two arguments.
 */
public interface Action {

    interface P1<A> {
        void apply(A a);
    }

    interface P2<A, B> {
        void apply(A a, B b);
    }
}
