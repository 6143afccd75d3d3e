/*
 * Stand-in (stubs/) for the callback of the outside sign-in library that hands a CAS ticket to a login
 * module.
 */
package es.seltedor.jaas.callback;

import javax.security.auth.callback.Callback;

public class TicketCasCallback implements Callback {

    private String ticket;

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
