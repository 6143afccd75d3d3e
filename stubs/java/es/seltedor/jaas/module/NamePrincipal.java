/*
 * Stand-in (stubs/) for the principal of the outside sign-in library: a user by login name.
 */
package es.seltedor.jaas.module;

import java.io.Serializable;
import java.security.Principal;

public class NamePrincipal implements Principal, Serializable {

    private String name;

    public NamePrincipal(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
