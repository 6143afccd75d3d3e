/*
 * Formats a string array as bracketed, comma-separated text for logs.
 */
package es.seltedor.catalogoformularios.util;

/**
 * Convierte un array de cadenas en texto, para las trazas.
 */
public final class ArrayToString {

    private ArrayToString() {}

    public static String get(String[] array) {
        if (array == null) {
            return "null";
        }
        // For example, {"a", null} gives "[a, null]", an empty array gives "[]" and a null array
        // gives the word null without brackets.
        StringBuffer texto = new StringBuffer("[");
        for (int i = 0; i < array.length; i++) {
            if (i > 0) {
                texto.append(", ");
            }
            texto.append(array[i]);
        }
        return texto.append("]").toString();
    }
}
