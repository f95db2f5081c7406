package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An event of a view model that carries a value. Each bound owner's handler gets the owner and the
 * value; an owner binds once (binding again replaces its handler).
 */
public class PEEvent<T> {
    public interface Handler<O, T> {
        void handle(O owner, T value);
    }

    /**
     * A linked map, so handlers run in the order owners first bound. Rebinding keeps an owner's
     * place.
     */
    private final Map<Object, Handler<Object, T>> handlers = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    public <O> void bind(O owner, Handler<O, T> handler) {
        handlers.put(owner, (Handler<Object, T>) handler);
        // Every bind adds another unbinder, so a rebound owner has several. Extra removes do
        // nothing.
        PEBindingManager.add(owner, () -> handlers.remove(owner));
    }

    public void fire(T value) {
        // Iterates a copy, so a handler may bind or unbind owners while the event fires.
        for (Map.Entry<Object, Handler<Object, T>> entry : new LinkedHashMap<>(handlers).entrySet()) {
            entry.getValue().handle(entry.getKey(), value);
        }
    }
}
