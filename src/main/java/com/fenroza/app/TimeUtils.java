/*
 * Turns server timestamps into Dates and into labels relative to the current time. parseDate reads
 * the GMT form "yyyy-MM-dd HH:mm:ss", and parseIsoDate reads the millisecond form ending in a
 * literal Z. Most other methods call one of these two and compare the result with new Date(). They
 * cascade the difference from milliseconds to seconds, minutes, hours and days by integer
 * division, so every unit is truncated. Each call builds its own SimpleDateFormat, so no formatter
 * or other state is shared. currentTimestampGmt and currentTimestampIso produce strings in the two
 * forms the parsers read.
 */
package com.fenroza.app;

import android.text.format.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public final class TimeUtils {
    /**
     * Truncation decides the edge. 3,599,999 ms gives 3599 s and 59 min, so the result is true;
     * 3,600,000 ms gives 60 min and false. A future time gives a negative difference and also
     * counts as within. The argument goes to parseDate, which calls indexOf on it, so it must not
     * be null. An unparsable value gives false.
     */
    public static boolean isWithinLastHour(String time) {
        boolean withinAnHour = false;
        Date sentDate = parseDate(time);
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            int diffMin = diffSeconds / 60;
            withinAnHour = diffMin < 60;
        }
        return withinAnHour;
    }

    /**
     * The same cascade stops at seconds, so 59,999 ms gives 59 s and true, and 60,000 ms gives
     * false.
     */
    public static boolean isWithinLastMinute(String time) {
        boolean withinAMinute = false;
        Date sentDate = parseDate(time);
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            withinAMinute = diffSeconds < 60;
        }
        return withinAMinute;
    }

    /**
     * Hours are truncated, so 86,399 seconds (23 h 59 min) is within the day and 86,400 is not.
     */
    public static boolean isWithinLastDay(String time) {
        boolean withinLastDay = false;
        Date sentDate = parseDate(time);
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            int diffMin = diffSeconds / 60;
            int diffHours = diffMin / 60;
            withinLastDay = diffHours < 24;
        }
        return withinLastDay;
    }

    /**
     * This check reads the ISO form through parseIsoDate. A null, empty or unparsable argument
     * gives a null date and so false.
     */
    public static boolean isWithinLastWeek(String time) {
        boolean withinLastWeek = false;
        Date sentDate = parseIsoDate(time);
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            int diffMin = diffSeconds / 60;
            int diffHours = diffMin / 60;
            int diffDays = diffHours / 24;
            withinLastWeek = diffDays < 7;
        }
        return withinLastWeek;
    }

    /**
     * Picks the largest whole unit. Any difference under 30 s shows "30s", and that includes a
     * future date, whose difference is negative. Further examples: 45 s gives "45s", 125 s gives
     * "2m", 5 h 59 min gives "5h", 3 days gives "3d", and 20 days gives "2w" because weeks
     * truncate. A null date gives an empty string.
     */
    public static String getTimeAgo(Date sentDate) {
        String timeAgo = "";
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            int diffMin = diffSeconds / 60;
            int diffHours = diffMin / 60;
            int diffDays = diffHours / 24;

            if (diffDays <= 0) {
                if (diffHours < 24) {
                    if (diffMin < 60) {
                        if (diffSeconds < 60) {
                            timeAgo = diffSeconds + "s";
                            if (diffSeconds < 30) {
                                timeAgo = "30s";
                            }
                        } else {
                            timeAgo = diffMin + "m";
                        }
                    } else {
                        timeAgo = diffHours + "h";
                    }
                }
            } else {
                // Seven or more days become whole weeks: 13 days gives "1w" and 14 gives "2w".
                if (diffDays > 0 && diffDays < 7) {
                    timeAgo = diffDays + "d";
                } else {
                    timeAgo = (diffDays / 7) + "w";
                }
            }
        }
        return timeAgo;
    }

    /**
     * If the date falls on the current local calendar day (the deprecated getters read the default
     * zone), the result is a clock time such as "3:05 PM". Every other branch formats day and
     * short month in US English, so the day-count and month tests do not change the output. A null
     * date gives "".
     */
    public static String getShortDateOrTime(Date sentDate) {
        String time = "";
        Date today = new Date();
        if (sentDate != null) {
            long diff = today.getTime() - sentDate.getTime();
            int diffSeconds = (int) (diff / 1000);
            int diffMin = diffSeconds / 60;
            int diffHours = diffMin / 60;
            int diffDays = diffHours / 24;

            if (sentDate.getMonth() == today.getMonth() &&
                    sentDate.getYear() == today.getYear() &&
                    sentDate.getDate() == today.getDate()) {
                SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
                time = dateFormat.format(sentDate);

            } else {
                if (diffDays > 0 && diffDays < 7) {
                    SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                    time = dateFormat.format(sentDate);

                } else {

                    if (today.getMonth() != sentDate.getMonth()) {
                        // show short date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.US);

                        time = dateFormat.format(sentDate);
                    } else {
                        // show short date format
                        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM", Locale.US);
                        time = dateFormat.format(sentDate);
                    }
                }
            }
        }
        return time;
    }

    /**
     * aDate must not be null, because indexOf is called on it. A suffix starting at the first "+"
     * or "GMT" after position 0 is cut off before parsing. Either parse failure is swallowed, and
     * null is returned.
     */
    public static Date parseDate(String aDate) {
        Date date = null;
        String dateString = aDate;
        {
            int pos = aDate.indexOf("+");
            if (pos > 0) {
                dateString = aDate.substring(0, pos);
            }
        }
        // Cutting at "GMT" leaves a trailing space. parse(String) stops after the seconds field
        // and ignores any text after it.
        int gmtPos = dateString.indexOf("GMT");
        int plusPos = dateString.indexOf("+");
        String dateWithoutTime = dateString;
        if (gmtPos > 0) {
            dateWithoutTime = dateString.substring(0, gmtPos);
        } else if (plusPos > 0) {
            dateWithoutTime = dateString.substring(0, plusPos);
        }
        String inputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern);
        // The text is read as GMT whatever the device zone is.
        inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

        String outputPattern = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
        TimeZone tz = TimeZone.getDefault();

        outputFormat.setTimeZone(tz);
        Date receivedDate = null;
        try {
            receivedDate = inputFormat.parse(dateWithoutTime);

            // The instant is written out as local wall-clock text and then read back by the same
            // formatter in the same default zone.
            String localTimeString = outputFormat.format(receivedDate);

            try {
                date = outputFormat.parse(localTimeString);

            } catch (ParseException e) {
            }

        } catch (ParseException e) {
        }
        return date;
    }

    /**
     * For a future start, the label is "Today" if the start is on the current local day.
     * Otherwise, under 6 whole days ahead gives "Tomorrow" or a weekday name, and anything further
     * gives "dd MMM". Once the start has passed, the label is "Ongoing" until the end time
     * inclusive, then "Ended". An unparsable start gives "".
     */
    public static String getEventDayLabel(String eventStart, String eventEnd){
        String label = "";
        Date today = new Date();
        Date startDate = parseDate(eventStart);
        Date endDate = parseDate(eventEnd);
        if(startDate != null){
            if(today.getTime() < startDate.getTime()){
                long diff = startDate.getTime() - today.getTime();
                int diffSeconds = (int) (diff / 1000);
                int diffMin = diffSeconds / 60;
                int diffHours = diffMin / 60;
                int diffDays = diffHours / 24;
                if(DateUtils.isToday(startDate.getTime())){
                    label = "Today";
                }else{
                    // Days truncate, so a start 5 days 23 hours ahead still gets a weekday or
                    // "Tomorrow", while 6 whole days ahead gets a day-and-month date.
                    if(diffDays < 6){
                        Calendar tomorrow = Calendar.getInstance();
                        tomorrow.setTime(today);
                        tomorrow.add(Calendar.DATE, 1);
                        Date d = tomorrow.getTime();
                        // Comparing yyyyMMdd strings tests the calendar day, not a 24-hour window.
                        // At 22:00, a start 30 hours ahead falls at 04:00 two days later, so it
                        // gets a weekday name rather than "Tomorrow".
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                        if(sdf.format(d).equals(sdf.format(startDate))){
                            label = "Tomorrow";
                        }else{
                            SimpleDateFormat sdf1 = new SimpleDateFormat("EEEE");
                            label = sdf1.format(startDate);
                        }
                    }else {
                        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
                        label = sdf.format(startDate);
                    }
                }
            }else{
                if(today.getTime() >= startDate.getTime() && today.getTime() <= endDate.getTime()){
                    label = "Ongoing";
                }else{
                    label = "Ended";
                }
            }
        }
        return label;
    }

    /**
     * Returns 0 for past, current or unparsable times. Otherwise it returns truncated whole
     * seconds: 90,500 ms ahead gives 90.
     */
    public static int getSecondsUntil(String eventStart){
        int seconds = 0;
        Date today = new Date();
        Date startDate = parseDate(eventStart);
        if(startDate != null){
            if(today.getTime() < startDate.getTime()){
                long diff = startDate.getTime() - today.getTime();
                seconds = (int) (diff / 1000);
            }
        }
        return seconds;
    }

    /**
     * Gives day and abbreviated month in the default zone and locale. The string must parse,
     * because formatting the null Date from a failed parse throws.
     */
    public static String formatDayMonth(String dateString){
        Date date = parseDate(dateString);
        SimpleDateFormat sdf = new SimpleDateFormat("dd MMM");
        return sdf.format(date);
    }

    /**
     * Uses a 12-hour clock with a zero-padded hour, such as "09:05 PM", unlike the unpadded "h:mm
     * a" used elsewhere in this class.
     */
    public static String formatTime(String dateString){
        Date date = parseDate(dateString);
        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        return sdf.format(date);
    }


    /**
     * Wraps the parsed instant in a Calendar for the default zone and locale. The string must
     * parse, because setTime needs a Date.
     */
    public static Calendar parseCalendar(String dateString) {
        Date date = parseDate(dateString);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }


    private static Date toLocalTime(final Date date) {

        TimeZone tz = TimeZone.getDefault();
        Date ret = new Date(date.getTime() - tz.getRawOffset());

        // if we are now in DST, back off by the delta.  Note that we are checking the GMT date, this is the KEY.
        if (tz.inDaylightTime(ret)) {
            Date dstDate = new Date(ret.getTime() - tz.getDSTSavings());

            // check to make sure we have not crossed back into standard time
            if (tz.inDaylightTime(dstDate)) {
                ret = dstDate;
            }
        }

        return ret;
    }

    /**
     * Shifts the instant back by the default zone's raw offset. It shifts back a further DST step
     * only when both the shifted time and the time one step earlier are in daylight time. It then
     * prints the fields unpadded, with Calendar's 0-based month moved to 1-based. In a zone at
     * UTC+5:30 with no DST, 15:00:00 local becomes the instant 04:00 UTC and prints as 9:30:0.
     */
    public static String formatCalendar(Calendar calendar){
        Date date = calendar.getTime();
        TimeZone tz = TimeZone.getDefault();
        Date ret = new Date( date.getTime() - tz.getRawOffset() );

        // if we are now in DST, back off by the delta.  Note that we are checking the GMT date, this is the KEY.
        if ( tz.inDaylightTime( ret ))
        {
            Date dstDate = new Date( ret.getTime() - tz.getDSTSavings() );

            // check to make sure we have not crossed back into standard time
            if ( tz.inDaylightTime( dstDate ))
            {
                ret = dstDate;
            }
        }

        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTime(ret);
        return formatCalendarFull(localCalendar);
    }

    /**
     * Takes milliseconds and truncates them to minutes. 59.9 minutes gives "59 Minutes", exactly
     * 60 gives "1 Hour", and above that hours truncate, so 150 minutes gives "2 Hours".
     */
    public static String formatDuration(long date){
        int mins = (int) (date / 60000);
        if (mins < 60) {//minutes
            return mins + " Minutes";
        }else if(mins == 60){
            return "1 Hour";
        }else {
            return (mins / 60) + " Hours";
        }
    }


    private static String formatCalendarFull(Calendar calendar) {
        return (calendar.get(Calendar.DAY_OF_MONTH) + "/" + (calendar.get(Calendar.MONTH) + 1) + "/" + calendar.get(Calendar.YEAR) + " " +
                calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE) + ":" + calendar.get(Calendar.SECOND));
    }


    /**
     * Produces the current time in GMT in the same pattern parseDate reads.
     */
    public static String currentTimestampGmt() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date());
    }

    /**
     * Returns "" when either bound is null or blank. The end bound is inclusive, so at exactly the
     * end time the status is still "LIVE". Both strings must parse, because parseCalendar needs a
     * Date.
     */
    public static String getLiveStatus(String startTime, String endTime){

        if(startTime != null && endTime != null && !"".equals(startTime.trim()) && !"".equals(endTime.trim())){

            Calendar calendarStart = TimeUtils.parseCalendar(startTime);
            Calendar calendarEnd = TimeUtils.parseCalendar(endTime);

            Calendar now = Calendar.getInstance();
            if(now.getTimeInMillis() < calendarStart.getTimeInMillis()){
                return "NOT_STARTED";
            }else if(now.getTimeInMillis() > calendarEnd.getTimeInMillis()){
                return "ENDED";
            }else{
                return "LIVE";
            }
        }else{
            return "";
        }
    }

    /**
     * Reads only the millisecond form ending in a literal Z, as GMT, and prints it as "h:mm a" in
     * US English in the default zone. Null or empty input gives "". An unparsable string leaves
     * receivedDate null, and formatting a null Date throws, which the outer catch turns into "".
     */
    public static String formatIsoTime(String isoDateString) {

        if (isoDateString == null || isoDateString.length() == 0) {
            return "";
        }

        try {

            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String outputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            TimeZone tz = TimeZone.getDefault();
            outputFormat.setTimeZone(tz);
            Date receivedDate = null;
            try {
                Date parsedDate = inputFormat.parse(isoDateString);
                String localTimeString = outputFormat.format(parsedDate);

                try {
                    receivedDate = outputFormat.parse(localTimeString);
                } catch (ParseException e) {

                }
            } catch (ParseException e) {

            }

            SimpleDateFormat dateFormat = new SimpleDateFormat("h:mm a", Locale.US);
            return dateFormat.format(receivedDate);

        } catch (Exception e) {
            return "";
        }
    }


    /**
     * Uses the same ISO parsing as formatIsoTime but returns the Date. Null, empty or unparsable
     * input gives null.
     */
    public static Date parseIsoDate(String isoDateString) {
        if (isoDateString == null || isoDateString.length() == 0) {
            return null;
        }

        try {
            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String outputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            TimeZone tz = TimeZone.getDefault();
            outputFormat.setTimeZone(tz);
            Date receivedDate = null;
            try {
                Date parsedDate = inputFormat.parse(isoDateString);
                String localTimeString = outputFormat.format(parsedDate);

                try {
                    receivedDate = outputFormat.parse(localTimeString);
                } catch (ParseException e) {

                }
            } catch (ParseException e) {

            }
            return receivedDate;
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * A failed parse passes null to getShortDateOrTime, which returns "" for it.
     */
    public static String formatIsoDateShort(String isoDateString){

        if (isoDateString == null || isoDateString.length() == 0) {
            return "";
        }

        try {

            String inputPattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
            SimpleDateFormat inputFormat = new SimpleDateFormat(inputPattern, Locale.US);
            inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
            String outputPattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat outputFormat = new SimpleDateFormat(outputPattern);
            TimeZone tz = TimeZone.getDefault();
            outputFormat.setTimeZone(tz);
            Date receivedDate = null;
            try {
                Date parsedDate = inputFormat.parse(isoDateString);
                String localTimeString = outputFormat.format(parsedDate);

                try {
                    receivedDate = outputFormat.parse(localTimeString);
                } catch (ParseException e) {

                }
            } catch (ParseException e) {

            }
            return getShortDateOrTime(receivedDate);
        } catch (Exception e) {
            return "";
        }

    }


    /**
     * Gives the current time in the ISO form parseIsoDate accepts, with a literal Z and GMT field
     * values.
     */
    public static String currentTimestampIso() {
        String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'";
        SimpleDateFormat sdf = new SimpleDateFormat(pattern);
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        return sdf.format(new Date());
    }

}
