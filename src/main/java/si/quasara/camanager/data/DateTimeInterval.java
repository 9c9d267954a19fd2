/*
 * Holds a pair of dates in which a null end means unbounded. It answers containment, ordering by
 * start, and whether both ends fall on the same calendar day or year. The same-day and same-year
 * checks share one Calendar per instance, and the truncation helpers that mutate it are
 * synchronized on the instance.
 */
package si.quasara.camanager.data;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Calendar;
import java.util.Date;

@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.ANY,
        getterVisibility = JsonAutoDetect.Visibility.NONE,
        setterVisibility = JsonAutoDetect.Visibility.NONE,
        isGetterVisibility = JsonAutoDetect.Visibility.NONE)
@JsonIgnoreProperties(ignoreUnknown = true)
public class DateTimeInterval implements Serializable, Comparable<DateTimeInterval> {

    private Date fromDate;
    private Date toDate;

    /**
     * Uses the JVM's default time zone and locale, so where a day or a year begins depends on
     * them.
     */
    private Calendar calendar = Calendar.getInstance();

    public DateTimeInterval() {
    }

    public DateTimeInterval(Date fromDate, Date toDate) {
        this.fromDate = fromDate;
        this.toDate = toDate;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public boolean isSameDay() {
        if(fromDate == null || toDate == null) {
            return false;
        }
        // Compares the midnight of each end, so 10.03.2021 08:00 and 10.03.2021 23:59 compare as 0
        // and the method returns true.
        return truncateToDate(fromDate).compareTo(truncateToDate(toDate)) == 0;
    }

    public boolean isSameYear() {
        if(fromDate == null || toDate == null) {
            return false;
        }
        return truncateToYear(fromDate).compareTo(truncateToYear(toDate)) == 0;
    }

    private synchronized Date truncateToDate(Date timestamp) {
        if (timestamp == null) {
            return null;
        }

        calendar.setTime(timestamp);
        // Calendar can rebuild the hour from either HOUR_OF_DAY or HOUR with AM_PM, so all three
        // must be cleared or the time could come back.
        calendar.clear(Calendar.HOUR_OF_DAY);
        calendar.clear(Calendar.HOUR);
        calendar.clear(Calendar.AM_PM);
        calendar.clear(Calendar.MINUTE);
        calendar.clear(Calendar.SECOND);
        calendar.clear(Calendar.MILLISECOND);

        return calendar.getTime();
    }

    private synchronized Date truncateToYear(Date timestamp) {
        if (timestamp == null) {
            return null;
        }

        // Truncating to the day first clears the time fields. Then the 1st of January leaves only
        // the year.
        calendar.setTime(truncateToDate(timestamp));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.MONTH, Calendar.JANUARY);

        return calendar.getTime();
    }

    public boolean contains(Date date) {
        // Both bounds are inclusive and a null bound is open on that side. A null date throws
        // NullPointerException as soon as a bound is set.
        return (getFromDate() == null || date.compareTo(getFromDate()) >= 0) &&
                (getToDate() == null || date.compareTo(getToDate()) <= 0);
    }

    @Override
    public int compareTo(DateTimeInterval o) {
        // An interval with no start sorts before any interval that has one. Two missing starts
        // compare equal whatever their ends are.
        if (fromDate == null && o.fromDate == null) {
            return 0;
        } else if (o.fromDate == null) {
            return 1;
        } else if (fromDate == null) {
            return -1;
        } else {
            return fromDate.compareTo(o.fromDate);
        }
    }

    public boolean isOpen() {
        return toDate == null || fromDate == null;
    }
}
