/*
 * Wraps a Calendar created once, at construction, for the time zone named by the constructor
 * argument, and exposes it through a public final field.
 */
package max;

import java.util.Calendar;
import java.util.TimeZone;
import kotlin.jvm.internal.Intrinsics;

public final class CalendarProvider {
    public static final Logger LOG = new Logger(CalendarProvider.class);
    public final Calendar calendar;

    public CalendarProvider(String timeZone) {
        // TimeZone.getTimeZone returns GMT for an ID it does not recognise, so an unknown name
        // gives a GMT calendar rather than an error.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone(timeZone));
        Intrinsics.checkNotNullExpressionValue(calendar, "Calendar.getInstance(Tim\u2026ne.getTimeZone(timezone))");
        this.calendar = calendar;
    }
}
