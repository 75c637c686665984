package com.torrotix.commons.util.iterator;

import com.torrotix.commons.util.Check;

import java.util.Iterator;

/**
 * Iterable adapter that may change the element type of the source Iterable.
 *
 * @param <T> Type of elements that come out of the adapted iterator.
 * @param <E> Type of elements in the source {@link Iterable}.
 */
public abstract class AbstractIterableAdapter<T, E>
    implements Iterable<T> {

    /**
     * The source is held, not copied, so each call to iterator() walks whatever the source holds
     * at that moment.
     */
    private final Iterable<E> iterable;

    protected AbstractIterableAdapter(Iterable<E> iterable) {
        // A null source fails here at construction rather than later on the first call to
        // iterator().
        this.iterable = Check.nonNull(iterable, "iterable");
    }


    public Iterator<T> iterator() {
        final Iterator<E> iterator = iterable.iterator();
        // Each call wraps a fresh source iterator, so separate iterators over this adapter never
        // share a position.
        return new IterableAdapterIterator(iterator);
    }


    /**
     * Adapts the element to the type of the resulting Iterable.
     *
     * @param element The source element.
     * @return The adapted element.
     */
    protected abstract T adapt(E element);


    private final class IterableAdapterIterator
        implements Iterator<T> {

        private final Iterator<E> iterator;


        private IterableAdapterIterator(Iterator<E> iterator) {
            super();
            this.iterator = iterator;
        }


        public boolean hasNext() {
            return iterator.hasNext();
        }


        public T next() {
            // adapt is called lazily, once per element and only when next() is called, never ahead
            // of time.
            return adapt(iterator.next());
        }


        public void remove() {
            // Removal goes straight to the source iterator, so this adapter supports remove only
            // if the source does.
            iterator.remove();
        }
    }
}
