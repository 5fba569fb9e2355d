/*
 * Builds a two-line label for a schedule entry: the start and end times, shifted from UTC to the
 * device's time zone and cut to hours and minutes, then the schedule and timeslot names.
 */
package com.galsario.remote.utils;

import com.galsario.fulong.json.FulongScheduleServerJson;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ScheduleFormatter {

	public static String formatSchedule( FulongScheduleServerJson scheduleJson ){

        String startTime = scheduleJson.getStart_time();
        String endTime = scheduleJson.getEnd_time();
        String scheduleName = scheduleJson.getSchedule_name();
        String timeslotName = scheduleJson.getTimeslot_name();

        SimpleDateFormat sf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
        sf.setTimeZone( TimeZone.getTimeZone( "UTC" ) );
        Date s, e;
        try {
            s = sf.parse( startTime );
            e = sf.parse( endTime );
            // The same formatter is reused for output, so switching its zone after parsing makes
            // format() render the UTC instants in local time.
            sf.setTimeZone( TimeZone.getDefault() );
            startTime = sf.format( s );
            endTime = sf.format( e );
        } catch ( ParseException e1 ) {
            e1.printStackTrace();
        }
        // Indices 10 to 15 of the yyyy-MM-dd HH:mm:ss layout are the space before the hour plus
        // HH:mm, so the result begins with that space; if parsing failed, the raw server strings
        // are cut the same way.
        startTime = startTime.substring( 10, 16 );
        endTime = endTime.substring( 10, 16 );


        return startTime + "-" + endTime + "\n" + scheduleName + " | " + timeslotName;

    }

}
