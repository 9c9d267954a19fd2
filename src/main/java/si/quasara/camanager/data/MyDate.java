/*
 * Wraps a java.util.Date that can be built from "dd.MM.yyyy" text and prints itself back in that
 * pattern. Equality, hashing and ordering all use the full wrapped instant, so two values on the
 * same day with different times differ. Jackson handles it through MyDateSerializer and
 * MyDateDeserializer.
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@JsonSerialize(using = MyDateSerializer.class)
@JsonDeserialize(using = MyDateDeserializer.class)
public class MyDate implements Serializable, Comparable<MyDate> {

    /**
     * SimpleDateFormat is not thread-safe, so parsing and toString lock this shared instance.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd.MM.yyyy");

    protected Date javaDate;

    public MyDate() {
        // Captures the current instant including the time of day, so the result normally differs
        // from a MyDate parsed from its own toString text, which is at midnight.
        this(new Date());
    }

    public MyDate(Date date) {
        this.javaDate = date;
    }

    public MyDate(String date) {
        try {
            synchronized (DATE_FORMAT) {
                // DATE_FORMAT is lenient by default, so an out-of-range day such as "32.01.2021"
                // rolls over to 01.02.2021 instead of failing.
                this.javaDate = DATE_FORMAT.parse(date);
            }
        } catch (ParseException e) {
            throw new IllegalArgumentException("Cannot parse date " + date);
        }
    }

    public Date toJavaDate() {
        return javaDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MyDate date1 = (MyDate) o;

        // A MyDate built from a null Date makes equals, hashCode and compareTo throw
        // NullPointerException.
        return javaDate.equals(date1.javaDate);
    }

    @Override
    public int hashCode() {
        return javaDate.hashCode();
    }

    @Override
    public String toString() {
        synchronized (DATE_FORMAT) {
            return DATE_FORMAT.format(javaDate);
        }
    }

    @Override
    public int compareTo(MyDate date) {
        return javaDate.compareTo(date.javaDate);
    }
}
