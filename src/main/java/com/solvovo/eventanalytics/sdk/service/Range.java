/*
 * Pairs an inclusive window of minor numbers with an event id and a start and end time. It answers
 * whether a beacon minor falls in that window while the current time lies within those times.
 */
package com.solvovo.eventanalytics.sdk.service;

import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.io.Serializable;
import java.text.ParseException;
import java.util.Date;

/**
 * EVENT MANAGER SDK
 * <br/>
 *
 * This is the range data which defines the range of major and minor of beacons
 */
public class Range  implements Serializable {
    private static final long serialVersionUID = -6125580764243843744L;

    public String endtime;

    public String starttime;

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public int getMin() {
        return min;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public int getMax() {
        return max;
    }

    public void setMax(int max) {
        this.max = max;
    }

    int min;

    int max;

    public String getEventId() {
        return eventId;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    String eventId;

    /**
     * @param min_max minimum and maximum concatenated with ','
     */
    public Range(String min_max, String eventId,String endtime,String starttime) {
        // min_max must hold two integers split by a comma, such as "100,200", which gives min 100
        // and max 200. Text with no comma throws ArrayIndexOutOfBoundsException, and non-numeric
        // parts throw NumberFormatException.
        this.min = Integer.parseInt(min_max.split(",")[0]);
        this.max = Integer.parseInt(min_max.split(",")[1]);
        this.endtime= endtime;
        this.starttime= starttime;
        this.eventId = eventId;
    }

    /**
     * Both bounds are inclusive, so with min 100 and max 200 a minor of 100 or 200 passes the
     * first check and 201 fails. A minor inside the window still returns false once isTimeExpire
     * reports true.
     */
    public boolean isRange(int minor) {
        if (minor >= min && minor <= max)
            if(!isTimeExpire(endtime, starttime))
           return true;
            else {
                return false;
            }
        else
            return false;
    }

    /**
     * Returns false only while now is no later than endTime and no earlier than startTime, and
     * true otherwise.
     */
    public static boolean isTimeExpire(String endTime,String startTime){
        try{
            // Only results of -1, 0 and 1 from Utils.compare are tested, and each comparison reads
            // the clock again.
            if(Utils.compare(new Date(System.currentTimeMillis()), Utils.stringToDate(endTime))==-1 || Utils.compare(new Date(System.currentTimeMillis()), Utils.stringToDate(endTime))==0){
                if(Utils.compare(new Date(System.currentTimeMillis()), Utils.stringToDate(startTime))==1) {
                    return false;
                }else if(Utils.compare(new Date(System.currentTimeMillis()), Utils.stringToDate(startTime))==0){
                    return false;
                }else {
                    return true;
                }

            }
            else
            {
                return true;
            }

        }catch (ParseException e){
            // If either time string fails to parse, the range counts as not expired.
            return false;
        }
    }
}
