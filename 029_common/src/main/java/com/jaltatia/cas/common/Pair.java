/*
 * Value holder whose equality and hash both use the two values, either of which may be null.
 */
package com.jaltatia.cas.common;

import java.io.Serializable;
import java.util.Objects;

/**
 * An immutable pair of two values; equal when both values are equal, so it can serve as a map key.
 *
 * @param <L> type of the left value
 * @param <R> type of the right value
 */
public class Pair<L, R> implements Serializable {

    private static final long serialVersionUID = 1L;

    private final L left;
    private final R right;

    public Pair(L left, R right) {
        this.left = left;
        this.right = right;
    }

    public L getLeft() {
        return left;
    }

    public R getRight() {
        return right;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // instanceof also accepts subclasses, and the generic types are not checked: a
        // Pair<String, Integer> equals a Pair<Object, Object> holding the same values.
        if (!(o instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) o;
        return Objects.equals(left, other.left) && Objects.equals(right, other.right);
    }

    @Override
    public int hashCode() {
        // Uses the same two values as equals, so equal pairs hash alike; new Pair<>(null, null) is
        // valid and hashes without error.
        return Objects.hash(left, right);
    }

    @Override
    public String toString() {
        return "(" + left + ", " + right + ")";
    }
}
