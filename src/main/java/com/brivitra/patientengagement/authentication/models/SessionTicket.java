/*
 * Holds the session ticket string so it can be serialized with its owner; toString hands back the
 * raw ticket.
 */
package com.brivitra.patientengagement.authentication.models;

import java.io.Serializable;

/**
 * The server's ticket for the signed-in session.
 */
public class SessionTicket implements Serializable {
    private final String ticket;

    public SessionTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    public String toString() {
        // Returns the ticket itself, or null if it was built with null.
        return ticket;
    }
}
