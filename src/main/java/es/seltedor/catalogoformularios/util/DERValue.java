/*
 * Reads only the header of a DER value and keeps its tag. Construction throws on input that is too
 * short, has a bad length field or declares a length running past the array, so building an
 * instance validates the buffer.
 */
package es.seltedor.catalogoformularios.util;

import java.io.IOException;

/**
 * Lectura mínima de un valor DER: su etiqueta y su longitud. Distingue un token SPNEGO/Kerberos
 * (etiqueta 0x60) de un mensaje NTLM.
 */
public class DERValue {

    private byte tag;

    public DERValue(byte[] data) throws IOException {
        if (data == null || data.length < 2) {
            throw new DEREncodingException("Valor DER demasiado corto");
        }
        tag = data[0];
        int pos = 1;
        int length;
        int first = data[pos++] & 0xff;
        // Short form: a first length byte below 0x80 is the length itself. Long form: its low
        // seven bits count the length bytes that follow, so 0x82 0x01 0x00 gives 256.
        if (first < 0x80) {
            length = first;
        } else {
            int octetos = first & 0x7f;
            if (octetos == 0 || octetos > 4 || pos + octetos > data.length) {
                throw new DEREncodingException("Longitud DER incorrecta");
            }
            length = 0;
            for (int i = 0; i < octetos; i++) {
                length = (length << 8) | (data[pos++] & 0xff);
            }
            // Four length bytes with the top bit set make the int negative, and that case is
            // rejected here.
            if (length < 0) {
                throw new DEREncodingException("Longitud DER incorrecta");
            }
        }
        // Bytes beyond the declared length are allowed and are not read.
        if (length > data.length - pos) {
            throw new DEREncodingException("Valor DER truncado");
        }
    }

    public byte getTag() {
        return tag;
    }
}
