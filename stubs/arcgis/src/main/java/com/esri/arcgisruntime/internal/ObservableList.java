// Stand-in for the ArcGIS Maps SDK for Java (not the real SDK): the ListenableList implementation.
package com.esri.arcgisruntime.internal;

import com.esri.arcgisruntime.util.ListChangedEvent;
import com.esri.arcgisruntime.util.ListChangedListener;
import com.esri.arcgisruntime.util.ListenableList;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Backs ListenableList with a copy-on-write list and tells listeners after each change. set sends
 * REMOVED and then ADDED at the same index. A clear on a non-empty list sends one REMOVED event
 * that holds every old item, at index 0. Subclasses see onAdded and onRemoved before listeners do.
 */
public class ObservableList<E> extends AbstractList<E> implements ListenableList<E> {
    private final List<E> items = new CopyOnWriteArrayList<>();
    private final List<ListChangedListener<E>> listeners = new CopyOnWriteArrayList<>();

    @Override
    public E get(int index) {
        return items.get(index);
    }

    /** Iterates over a snapshot, so other threads may change the list meanwhile. */
    @Override
    public java.util.Iterator<E> iterator() {
        final Object[] snapshot = items.toArray();
        return new java.util.Iterator<E>() {
            private int next;

            @Override
            public boolean hasNext() {
                return next < snapshot.length;
            }

            @SuppressWarnings("unchecked")
            @Override
            public E next() {
                if (next >= snapshot.length) throw new java.util.NoSuchElementException();
                return (E) snapshot[next++];
            }

            @Override
            public void remove() {
                ObservableList.this.remove(snapshot[next - 1]);
            }
        };
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public void add(int index, E element) {
        items.add(index, element);
        onAdded(element);
        fire(ListChangedEvent.Action.ADDED, element, index);
    }

    @Override
    public E set(int index, E element) {
        E old = items.set(index, element);
        onRemoved(old);
        fire(ListChangedEvent.Action.REMOVED, old, index);
        onAdded(element);
        fire(ListChangedEvent.Action.ADDED, element, index);
        return old;
    }

    @Override
    public E remove(int index) {
        E old = items.remove(index);
        onRemoved(old);
        fire(ListChangedEvent.Action.REMOVED, old, index);
        return old;
    }

    @Override
    public void clear() {
        if (items.isEmpty()) return;
        List<E> old = new ArrayList<>(items);
        items.clear();
        old.forEach(this::onRemoved);
        ListChangedEvent<E> event = new ListChangedEvent<>(this, ListChangedEvent.Action.REMOVED, old, 0);
        listeners.forEach(l -> l.listChanged(event));
    }

    /** Hook for owners that track their items. */
    protected void onAdded(E element) {
    }

    protected void onRemoved(E element) {
    }

    private void fire(ListChangedEvent.Action action, E element, int index) {
        if (listeners.isEmpty()) return;
        ListChangedEvent<E> event = new ListChangedEvent<>(this, action, Collections.singletonList(element), index);
        listeners.forEach(l -> l.listChanged(event));
    }

    @Override
    public void addListChangedListener(ListChangedListener<E> listener) {
        listeners.add(listener);
    }

    @Override
    public boolean removeListChangedListener(ListChangedListener<E> listener) {
        return listeners.remove(listener);
    }
}
