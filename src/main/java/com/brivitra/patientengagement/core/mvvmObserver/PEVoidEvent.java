package com.brivitra.patientengagement.core.mvvmObserver;

/**
 * An event of a view model without a value; each bound owner's handler gets the owner.
 */
public class PEVoidEvent {
    public interface Handler<O> {
        void handle(O owner);
    }

    private final PEEvent<Void> event = new PEEvent<>();

    public <O> void bind(O owner, Handler<O> handler) {
        event.bind(owner, (O o, Void unused) -> handler.handle(o));
    }

    public void fire() {
        // Fires with null as the value, which handlers never receive.
        event.fire(null);
    }
}
