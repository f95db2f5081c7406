package com.brivitra.patientengagement.core.mvvmObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the bindings each owner (a screen) has made to view-model events, so the owner can drop
 * them all at once, e.g. before it binds to a new view model.
 */
public final class PEBindingManager {
    private static final Map<Object, List<Runnable>> unbinders = new WeakHashMap<>();

    private PEBindingManager() {}

    static synchronized void add(Object owner, Runnable unbind) {
        unbinders.computeIfAbsent(owner, key -> new ArrayList<>()).add(unbind);
    }

    public static void removeAllBindings(Object owner) {
        List<Runnable> bindings;
        synchronized (PEBindingManager.class) {
            // The list is taken out under the lock and run outside it, so unbinders never run with
            // the lock held.
            bindings = unbinders.remove(owner);
        }
        if (bindings != null) {
            // The owner's list was removed, so a second call for it does nothing.
            bindings.forEach(Runnable::run);
        }
    }
}
