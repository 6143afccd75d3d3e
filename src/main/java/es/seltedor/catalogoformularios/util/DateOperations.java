package es.seltedor.catalogoformularios.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Clase para las conversiones de fechas.
 */
public final class DateOperations  {

    // pattern para las fechas
    public static String DATE = "dd-MM-yyyy";

    /**
     * These patterns are public and not final, so a reassignment changes every later call that
     * uses them.
     */
    public static String DATETIME = "dd/MM/yyyy HH:mm:ss";


    /** Constructor privado para evitar el uso del operador new */
    private DateOperations() {

    }

    /**
     *  Convierte una fecha a String en formato dia-mes-año
     *  @param date (Calendar)
     *  @return (String)
     */
    public static final String toString(Calendar date) {
        // A null Calendar gives null rather than an exception.
        String sDate = null;
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE);

            sDate = dateFormat.format(date.getTime());
        }

        return sDate;
    }


    /**
     *  Convierte una fecha en formato String dia-mes-año
     *  @param dateAsString (String)
     *  @return (Calendar)
     */
    public static final Calendar toCalendar(String dateAsString) throws ParseException {
        // Null or empty input gives null; any other text that does not fit DATE throws
        // ParseException. SimpleDateFormat is lenient by default, so "32-01-2020" rolls over into
        // February.
        if (dateAsString != null && dateAsString.length() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(DATE);
            Calendar date = Calendar.getInstance();
            // clear() drops the current time fields before the parsed instant is set.
            date.clear();
            date.setTime(dateFormat.parse(dateAsString));

            return date;
        } else {
            return null;    
        }
    }


     public static final Calendar toCalendar(String dateAsString, String pattern)
           throws ParseException {
        // Null or empty text or pattern gives null instead of failing.
        if (dateAsString != null && pattern != null && dateAsString.length() > 0 && pattern.length() > 0) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);
            Calendar date = Calendar.getInstance();
            date.clear();
            date.setTime(dateFormat.parse(dateAsString));

            return date;
        } else {
            return null;
        }
    }


    /**
     *  Convierte una fecha a String segun el pattern indicado 
     *  @param date (Calendar)
     *  @param pattern (String)
     *  @return (String)
     */
    public static final String toString(Calendar date, String pattern)  {
        String sDate = null;
        if (date != null && pattern != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat(pattern);

            sDate = dateFormat.format(date.getTime());
        }

        return sDate;
    }



    /**
     * Drops the time of day by formatting with DATE and parsing it back, so 15-03-2021 17:40
     * becomes 15-03-2021 00:00 in the default time zone; a null date gives null.
     */
    public static final Calendar getDateWithoutTime(Calendar date) throws ParseException {
        Calendar dateWithoutTime = toCalendar(toString(date));
        return dateWithoutTime;
    }    
}
