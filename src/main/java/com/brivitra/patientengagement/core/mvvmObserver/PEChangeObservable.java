package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * A pair of values of a view model (such as a list's emptiness and loading) that owners follow:
 * a bound handler gets the current pair at once and each changed pair after.
 */
public class PEChangeObservable<A, B> {
    public interface ChangeHandler<O, A, B> {
        void onChange(O owner, A first, B second);
    }

    private final PEEvent<PEChangeObservable<A, B>> changes = new PEEvent<>();
    private A first;
    private B second;

    public PEChangeObservable(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public <O> void bindChanges(O owner, ChangeHandler<O, A, B> handler) {
        // Reads the fields when the event fires, so a handler sees the newest pair.
        changes.bind(owner, (O o, PEChangeObservable<A, B> value) -> handler.onChange(o, value.first, value.second));
        // The handler gets the current pair right after binding, even if nothing changes later.
        handler.onChange(owner, first, second);
    }

    public void set(A first, B second) {
        // Objects.equals allows nulls, and setting an equal pair fires nothing.
        boolean changed = !java.util.Objects.equals(this.first, first) || !java.util.Objects.equals(this.second, second);
        this.first = first;
        this.second = second;
        if (changed) {
            changes.fire(this);
        }
    }
}
