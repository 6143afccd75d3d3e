/*
 * Stand-in (stubs/) for the generic attribute bag of the outside "agora" business layer.
 */
package es.seltedor.agora.business.util;

import java.util.HashMap;
import java.util.Map;

public class GeneralValueObject {

    private Map<String, Object> atributos = new HashMap<String, Object>();

    public Object getAtributo(String nombre) {
        return atributos.get(nombre);
    }

    public void setAtributo(String nombre, Object valor) {
        atributos.put(nombre, valor);
    }
}
