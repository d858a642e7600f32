package com.ixmenex.common.domain;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Predicate;
import java.util.function.ToIntFunction;

/**
 * An ArrayList with lambda helpers. Gson reads and writes it as a JSON array.
 */
public class UsList<T> extends ArrayList<T> {
    public UsList() {
    }

    public UsList(Collection<? extends T> c) {
        super(c);
    }

    /** The first element matching, or null. */
    public T find(Predicate<? super T> p) {
        for (T o : this) {
            if (p.test(o)) return o;
        }
        return null;
    }

    public UsList<T> findAll(Predicate<? super T> p) {
        UsList<T> ret = new UsList<>();
        for (T o : this) {
            if (p.test(o)) ret.add(o);
        }
        return ret;
    }

    public boolean contains(Predicate<? super T> p) {
        return find(p) != null;
    }

    public T get(Predicate<? super T> p) {
        return find(p);
    }

    public int sum(ToIntFunction<? super T> f) {
        int sum = 0;
        for (T o : this) sum += f.applyAsInt(o);
        return sum;
    }

    /** Calls f with the live iterator, so f may remove the current element with it.remove(). */
    public void forEachIterator(BiConsumer<Iterator<T>, T> f) {
        Iterator<T> it = iterator();
        while (it.hasNext()) f.accept(it, it.next());
    }
}
