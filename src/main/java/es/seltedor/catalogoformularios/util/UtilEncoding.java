package es.seltedor.catalogoformularios.util;

import es.seltedor.catalogoformularios.util.exceptions.InternalErrorException;

import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;

public class UtilEncoding {
    /**
     * True when every character of the text can be written in the charset; an unknown charset name
     * gives InternalErrorException rather than false.
     */
    public static boolean isCharset(String src, String charsetName) throws InternalErrorException {
        try {
            Charset charset = Charset.forName(charsetName);
            CharsetDecoder decoder = charset.newDecoder();
            try {
                // el codificador avisa de los caracteres que no caben en el juego de caracteres
                ByteBuffer buffer = charset.newEncoder().encode(CharBuffer.wrap(src));
                decoder.decode(buffer);
                return true;
            }catch(Exception e) {
                return false;
            }
        }catch(Exception e) {
            throw new InternalErrorException(e);
        }
    }   
    
    /**
     * Encodes with the platform default charset and then decodes with the named one, so the result
     * depends on the JVM default; any failure, including an unknown name, gives false.
     */
    public static boolean isCharset2(String src, String charset) throws InternalErrorException {
         char[] chars = new char[1024];
         boolean rdo=false;
         try
         {
           Charset intento = Charset.forName(charset);
           
           CharsetDecoder decoder = intento.newDecoder();

           // Reset the decoder before starting the decoding operation
           decoder.reset();

           CharBuffer charbuffer = CharBuffer.wrap(chars);

           charbuffer.clear();

           // decode returns a new buffer, so the 1024-char array wrapped above is never used.
           charbuffer = decoder.decode(ByteBuffer.wrap(src.getBytes()));
           System.out.println(charbuffer.array());
           charbuffer.clear();
           rdo=true;
         }
         catch(UnsupportedOperationException e){
           e.printStackTrace();
           rdo=false;
         }
         catch(Exception ee)
         {
           ee.printStackTrace();
           rdo=false;
         }
         
         return rdo;
        }

}
