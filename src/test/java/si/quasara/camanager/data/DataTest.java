/*
 * Checks the JSON date and time formats and MyDate parsing, the thread safety of the date formats
 * under parallel use, and the DateTimeInterval rules for containment, same day or year, ordering
 * and openness. Expected dates are built with the local date helper, so they match what the
 * formats produce in the default zone.
 */
package si.quasara.camanager.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.joda.time.LocalTime;
import org.junit.Test;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.fasterxml.jackson.databind.annotation.JsonSerialize;

/**
 * Dates are built in the default time zone, as the (de)serializers use it.
 */
public class DataTest {

    /**
     * One mapper serves every test, including the parallel one; ObjectMapper may be shared once
     * configured.
     */
    private final ObjectMapper mapper = new ObjectMapper();

    /**
     * The month is 1-based and shifted to Calendar's 0-based month.
     */
    private static Date date(int year, int month, int day, int hour, int minute, int second, int millisecond) {
        Calendar calendar = Calendar.getInstance();
        // Clearing first drops the current instant, so only the fields set below decide the time.
        calendar.clear();
        calendar.set(year, month - 1, day, hour, minute, second);
        calendar.set(Calendar.MILLISECOND, millisecond);
        return calendar.getTime();
    }

    @Test
    public void expiredMetaDataJsonRoundTrip() throws Exception {
        Date validTo = date(2021, 3, 5, 14, 7, 9, 250);
        String json = mapper.writeValueAsString(new ExpiredMetaData("SI1", "CN=Owner", date(2020, 3, 5, 0, 0, 0, 0), validTo, null));
        // The two dates appear next to each other in this order, each in the dd.MM.yyyy
        // HH:mm:ss.SSS form.
        assertTrue(json, json.contains("\"validFrom\":\"05.03.2020 00:00:00.000\",\"validTo\":\"05.03.2021 14:07:09.250\""));

        ExpiredMetaData read = mapper.readValue(json, ExpiredMetaData.class);
        assertEquals("SI1", read.getTaxNumber());
        assertEquals(validTo, read.getValidTo());
        // A null date stays null through the round trip.
        assertEquals(null, read.getLastReportedDate());
    }

    @Test
    public void myDate() throws Exception {
        MyDate myDate = new MyDate("05.03.2021");
        // A date without a time reads as midnight in the default zone.
        assertEquals(date(2021, 3, 5, 0, 0, 0, 0), myDate.toJavaDate());
        assertEquals(myDate, mapper.readValue(mapper.writeValueAsString(myDate), MyDate.class));
        try {
            new MyDate("2021-03-05");
            // AssertionError is not an IllegalArgumentException, so it escapes the catch and fails
            // the test.
            throw new AssertionError("parsed a date in another form");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void sharedDateFormatsUnderConcurrentUse() throws Exception {
        // Eight threads each parse a different day, so any state shared between parses would show
        // up as a wrong day.
        ExecutorService pool = Executors.newFixedThreadPool(8);
        List<Future<?>> runs = new ArrayList<>();
        for (int day = 1; day <= 8; day++) {
            // Prefixing "0" gives two-digit days only because day stays within 1..8.
            String text = "0" + day + ".03.2021";
            String json = "{\"validTo\":\"" + text + " 14:07:09.250\"}";
            Date expected = date(2021, 3, day, 14, 7, 9, 250);
            // Returning null makes the lambda a Callable, so failures inside it come back from
            // get().
            runs.add(pool.submit(() -> {
                for (int i = 0; i < 2000; i++) {
                    assertEquals(text, new MyDate(text).toString());
                    assertEquals(expected, mapper.readValue(json, ExpiredMetaData.class).getValidTo());
                }
                return null;
            }));
        }
        for (Future<?> run : runs) {
            // get() rethrows any assertion failure or exception from the task.
            run.get();
        }
        pool.shutdown();
    }

    @Test
    public void intervalContainsWithInclusiveAndOpenEnds() {
        Date from = date(2021, 3, 5, 0, 0, 0, 0);
        Date to = date(2021, 3, 6, 0, 0, 0, 0);
        DateTimeInterval interval = new DateTimeInterval(from, to);
        // Both ends are inclusive, while one millisecond outside either end is excluded.
        assertTrue(interval.contains(from) && interval.contains(to));
        assertFalse(interval.contains(new Date(from.getTime() - 1)) || interval.contains(new Date(to.getTime() + 1)));
        // A null end leaves that side unbounded.
        assertTrue(new DateTimeInterval(null, to).contains(date(1900, 1, 1, 0, 0, 0, 0)));
        assertTrue(new DateTimeInterval(from, null).contains(date(2100, 1, 1, 0, 0, 0, 0)));
        assertFalse(new DateTimeInterval(null, to).contains(new Date(to.getTime() + 1)));
    }

    @Test
    public void intervalSameDayAndSameYear() {
        Date lastOfYear = date(2020, 12, 31, 23, 59, 59, 999);
        Date newYear = date(2021, 1, 1, 0, 0, 0, 0);
        // Midnight to the last millisecond of the same date is one day, but one millisecond across
        // midnight is neither the same day nor the same year.
        assertTrue(new DateTimeInterval(date(2020, 12, 31, 0, 0, 0, 0), lastOfYear).isSameDay());
        assertFalse(new DateTimeInterval(lastOfYear, newYear).isSameDay());
        assertTrue(new DateTimeInterval(date(2020, 1, 1, 0, 0, 0, 0), lastOfYear).isSameYear());
        assertFalse(new DateTimeInterval(lastOfYear, newYear).isSameYear());
        // An open end makes both checks false.
        assertFalse(new DateTimeInterval(null, newYear).isSameDay() || new DateTimeInterval(newYear, null).isSameYear());
    }

    @Test
    public void intervalOrderAndOpenness() {
        Date day = date(2021, 3, 5, 0, 0, 0, 0);
        DateTimeInterval openStart = new DateTimeInterval(null, day);
        DateTimeInterval closed = new DateTimeInterval(day, day);
        // These assertions agree with ordering by start alone, with a null start first: the end
        // differs in the equal pair and is ignored.
        assertTrue(openStart.compareTo(closed) < 0 && closed.compareTo(openStart) > 0);
        assertEquals(0, openStart.compareTo(new DateTimeInterval(null, null)));
        assertTrue(closed.compareTo(new DateTimeInterval(date(2021, 3, 6, 0, 0, 0, 0), null)) < 0);
        // Open when either end is null.
        assertTrue(openStart.isOpen() && new DateTimeInterval(day, null).isOpen());
        assertFalse(closed.isOpen());
    }

    /**
     * Field visibility lets Jackson reach the package-private field without accessors.
     */
    @JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY)
    static class Alarm {
        @JsonSerialize(using = CustomLocalTimeSerializer.class)
        @JsonDeserialize(using = CustomLocalTimeDeserializer.class)
        LocalTime time;
    }

    @Test
    public void localTimeJsonRoundTrip() throws Exception {
        Alarm alarm = new Alarm();
        alarm.time = new LocalTime(14, 7, 9, 250);
        String json = mapper.writeValueAsString(alarm);
        // The time is written as HH:mm:ss.SSS.
        assertEquals("{\"time\":\"14:07:09.250\"}", json);
        assertEquals(alarm.time, mapper.readValue(json, Alarm.class).time);
    }
}
