/*
 * Schedules two exact wake-up alarms that broadcast "start" and "stop" to ActionBroadCastReceiver
 * at the beginning and end of an event's first remaining day. bindEvent stores the event's
 * identifiers, messages and first day's times in EventPreferenceData and arms both alarms.
 * bindEventViaBroadCast later rebuilds them from the stored times once expired data has been
 * pruned. getSavedEvent removes expired days and events from the stored event list, and
 * ModifiyDateWiseDataWhenEventDayFinished rebinds the first event that remains, so the stored list
 * and the "StartTime"/"StopTime" keys advance together. The single instance comes from
 * getAlarmBinder and works through the context and events fields it inherits from EventScheduler.
 */
package com.solvovo.eventanalytics.sdk.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.solvovo.eventanalytics.sdk.core.EventScheduler;
import com.solvovo.eventanalytics.sdk.core.EventSource;
import com.solvovo.eventanalytics.sdk.database.EventPreferenceData;
import com.solvovo.eventanalytics.sdk.utils.Utils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Iterator;

public class AlarmServiceBinder extends EventScheduler {

    /**
     * Lazily created singleton; the context from the first getAlarmBinder call is kept, and later
     * calls ignore their argument unless setconText replaces it.
     */
    private static AlarmServiceBinder alarmServiceBinder = null;
    private static final String TAG = AlarmServiceBinder.class.getSimpleName();
    /**
     * These stay null until a register method runs, and unBindEvent cancels through them, so it
     * only reaches alarms armed by this instance.
     */
    private AlarmManager alarmManagerstart = null;
    private PendingIntent startPendingIntent = null;
    private AlarmManager alarmManagerstop = null;
    private PendingIntent stopPendingIntent = null;
    /**
     * Separate request codes keep the start and stop PendingIntents apart, because both target the
     * same receiver class and extras are not part of PendingIntent matching.
     */
    private static final int ALARAMEVENT_START = 140;
    private static final int ALARAMEVENT_STOPS = 141;


    private AlarmServiceBinder(Context context)
    {
        this.context = context;
    }

    /**
     * synchronized so that two threads calling it at once cannot each create an instance.
     */
    public static synchronized AlarmServiceBinder getAlarmBinder(Context context)
    {
        if(alarmServiceBinder==null)
        {
            alarmServiceBinder = new AlarmServiceBinder(context);
        }
        return alarmServiceBinder;
    }


    /**
     * Requires at least one entry in dayWiseSchedules, since index 0 is read throughout; a
     * ParseException from the date conversion propagates only after every preference below has
     * been written.
     */
    public void bindEvent(Events event) throws ParseException {
        Utils.enableRecevier(context, ActionBroadCastReceiver.class);
        this.events  = event;
        EventPreferenceData.setKeyStringValue("EventID", events.eventID,context);
        EventPreferenceData.setKeyStringValue("ProximityUUID", events.proximityUUID,context);
        EventPreferenceData.setKeyStringValue("LocalNotificationBluetoothMessage", events.LocalNotificationBluetoothMessage,context);
        EventPreferenceData.setKeyStringValue("LocalNotificationSuccessMessage", events.LocalNotificationSuccessMessage,context);
        EventPreferenceData.setKeyStringValue("LocalNotificationLocationMessage", events.LocalNotificationLocationMessage,context);
        EventPreferenceData.setKeyStringValue("LocalNotificationLocationAndBluetoothMessage", events.LocalNotificationLocationAndBluetoothMessage,context);
        // Reminder and snooze counts for a day are seeded only when its unique-day key is absent,
        // so binding the same day again keeps whatever values are already stored under that key.
        if(!EventPreferenceData.containsKey(events.dayWiseSchedules.get(0).getUniqueDay(),context))
        {

            EventPreferenceData.setReminderUniqueKeyValue(events.dayWiseSchedules.get(0).getUniqueDay(), events.dayWiseSchedules.get(0).reminderTries,context);
            EventPreferenceData.setSnoozUniqueKeyValue(events.dayWiseSchedules.get(0).getUniqueDay(), events.dayWiseSchedules.get(0).snoozInterval,context);
        }
        EventPreferenceData.setKeyStringValue("MajorRange", events.majorRange,context);
        // set the first item of the event days array time to begin the scheduling
        EventPreferenceData.setKeyStringValue("StartTime", events.dayWiseSchedules.get(0).getStartDateTime(),context);
        EventPreferenceData.setKeyStringValue("StopTime", events.dayWiseSchedules.get(0).getEndDateTime(),context);
        // The stored date strings become epoch milliseconds for RTC_WAKEUP; the start alarm is
        // armed before the stop alarm.
        this.registerstartEventAlarm(Utils.stringToDate(events.dayWiseSchedules.get(0).getStartDateTime()).getTime());
        this.registerstopEventAlarm(Utils.stringToDate(events.dayWiseSchedules.get(0).getEndDateTime()).getTime());



    }

    public void setconText(Context context)
    {
        this.context = context;
    }

    /**
     * Acts only when both StartTime and StopTime exist; the pruning call rebinds the surviving
     * event through bindEvent, which rewrites those keys, so the reads below get the refreshed
     * times and re-arm the same two alarms.
     */
    public void bindEventViaBroadCast() throws ParseException

    {
        Utils.addNetworkThreadStrictPolicy();
        if(EventPreferenceData.containsKey("StartTime",context) && EventPreferenceData.containsKey("StopTime",context))
        {
            if(ModifiyDateWiseDataWhenEventDayFinished(context))
            {
                this.registerstartEventAlarm(Utils.stringToDate(EventPreferenceData.getKeyStringValue("StartTime",context)).getTime());
                this.registerstopEventAlarm(Utils.stringToDate(EventPreferenceData.getKeyStringValue("StopTime",context)).getTime());
            }
        }
    }

    /**
     * Cancels the alarms this instance armed; then, if no unexpired event remains, every stored
     * preference is cleared, otherwise the next event is bound again and its alarms are re-armed.
     */
    public void unBindEvent()
    {
        if(alarmManagerstart!=null)
        {
            if(startPendingIntent!=null)
            {
                alarmManagerstart.cancel(startPendingIntent);
            }

        }

        if(alarmManagerstop!=null)
        {
            if(stopPendingIntent!=null)
            {
                alarmManagerstop.cancel(stopPendingIntent);
            }

        }

        if(!ModifiyDateWiseDataWhenEventDayFinished(context))
        {
            EventPreferenceData.clearAll(context);
        }
    }

    /**
     * Works on copies of the event list and of each day list so entries can be removed while
     * iterating; for example, an event whose days end yesterday and tomorrow keeps only tomorrow's
     * day. Returns null, leaving storage untouched, when nothing is stored or everything has
     * expired.
     */
    public Events getSavedEvent(Context context)
    {
        ArrayList<Events> saveEvents = EventPreferenceData.getEventArray(context);

        if(saveEvents.size()>0)
        {
            ArrayList<Events> eventarray = new ArrayList<Events>(saveEvents);
            for(Iterator<Events> it = eventarray.iterator(); it.hasNext();) {
                Events event = it.next();
                if(event.dayWiseSchedules!=null && event.dayWiseSchedules.size()>0)
                {
                    ArrayList<DayWiseSchedule> eventdayschedulrarray = new ArrayList<DayWiseSchedule>(event.dayWiseSchedules);
                    for(Iterator<DayWiseSchedule> it1 = eventdayschedulrarray.iterator(); it1.hasNext();) {
                        DayWiseSchedule day = it1.next();

                        if(EventSource.isTimeExpire(day.endDateTime,context)){it1.remove();}

                    }
                    // The event now holds only its unexpired days, so get(0) elsewhere refers to
                    // the next day still to run.
                    event.dayWiseSchedules = eventdayschedulrarray;
                }

                // An event is dropped when its own end time has passed or when none of its days is
                // left or it has none.
                if(EventSource.isTimeExpire(event.eventEndDateTime,context) || event.dayWiseSchedules == null || event.dayWiseSchedules.size()<=0){it.remove();}
            }

            if(eventarray.size()>0)
            {
                // Writing the pruned list back means expired entries leave storage, and the
                // returned event is re-read from it.
                EventPreferenceData.setEventArray(eventarray,context);
                return EventPreferenceData.getEventArray(context).get(0);

            }
            else
            {
                return null;
            }

        }
        else
        {
            return null;
        }


    }


    /**
     * Returns true when an unexpired event remains: it stores that event's ID and first-day
     * reminder count, calls eventDataConnectionSuccess and rebinds the event. A ParseException
     * during rebinding is printed and swallowed, so true is returned even if no alarm was armed.
     */
    public boolean ModifiyDateWiseDataWhenEventDayFinished(Context context)
    {
        Events event = this.getSavedEvent(context);

        if(event!=null)
        {
            if(event!=null)
            {
                this.events = event;
                EventPreferenceData.setKeyStringValue("EventID", this.events.eventID,context);
                EventPreferenceData.setKeyIntValue(this.events.dayWiseSchedules.get(0).getUniqueDay(), this.events.dayWiseSchedules.get(0).reminderTries,context);
                this.eventDataConnectionSuccess(context);
                AlarmServiceBinder binder = null;
                try
                {
                    // The private constructor is reached only through getAlarmBinder, so this
                    // returns the same singleton, and the argument is ignored once it exists.
                    binder = AlarmServiceBinder.getAlarmBinder(context);
                    binder.bindEvent(this.events);
                }
                catch (ParseException e)
                {
                    e.printStackTrace();
                }
                return true;
            }
            else
            {
                return false;
            }
        }
        else
        {
            return false;
        }

    }

    /**
     * FLAG_UPDATE_CURRENT refreshes the extras on a matching existing PendingIntent. setExact with
     * RTC_WAKEUP fires at that wall-clock time even when the device sleeps, and arming again with
     * an equal PendingIntent replaces the earlier alarm.
     */
    private void registerstartEventAlarm(long eventstart)
    {
        Intent intent = new Intent(context, ActionBroadCastReceiver.class);
        intent.putExtra("status","start");
        startPendingIntent = PendingIntent.getBroadcast(context, ALARAMEVENT_START, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerstart = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set the alarm to kick off services
        int alarmType = AlarmManager.RTC_WAKEUP;
        alarmManagerstart.setExact(alarmType, eventstart, startPendingIntent);

    }

    private void registerstopEventAlarm(long eventstop)
    {
        Intent intent = new Intent(context, ActionBroadCastReceiver.class);
        intent.putExtra("status","stop");
        // With flags 0, a matching stop PendingIntent that already exists is returned with the
        // extras it was created with.
        stopPendingIntent = PendingIntent.getBroadcast(context, ALARAMEVENT_STOPS, intent, 0);
        alarmManagerstop = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // set the alarm to kick off services
        int alarmType = AlarmManager.RTC_WAKEUP;
        alarmManagerstop.setExact(alarmType, eventstop, stopPendingIntent);

    }

    public void CancelAlaramWhenTimeBeforeTick(Context context)
    {

        this.CancelExistingPending(context);
    }

    /**
     * Rebuilds PendingIntents that match the registered ones (same component and request code), so
     * it can cancel them even when this instance's fields are null. The start PendingIntent only
     * has its alarm cancelled. It finishes by broadcasting an immediate "stop" that carries the
     * extra "logoutp".
     */
    public void CancelExistingPending(Context context)
    {
        Intent intent = new Intent(context, ActionBroadCastReceiver.class);
        intent.putExtra("status","start");
        startPendingIntent = PendingIntent.getBroadcast(context, ALARAMEVENT_START, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmManagerstart = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManagerstart.cancel(startPendingIntent);


        // This intent carries no extras, yet it still matches the stop PendingIntent, because
        // extras are ignored when PendingIntents are compared.
        stopPendingIntent = PendingIntent.getBroadcast(context, ALARAMEVENT_STOPS, new Intent(context, ActionBroadCastReceiver.class), 0);
        // Cancelling the PendingIntent itself, not just its alarm, makes a later isAlaramSet
        // lookup return false.
        stopPendingIntent.cancel();
        alarmManagerstop = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManagerstop.cancel(stopPendingIntent);

        Intent intentstop = new Intent(context, ActionBroadCastReceiver.class);
        intentstop.putExtra("status","stop");
        intentstop.putExtra("logoutp","lg");
        context.sendBroadcast(intentstop);
    }

    /**
     * Reports whether a matching stop PendingIntent exists; FLAG_NO_CREATE returns null instead of
     * creating one.
     */
    public boolean isAlaramSet(Context context)
    {
        Intent intentstop = new Intent(context, ActionBroadCastReceiver.class);
        intentstop.putExtra("status","stop");
        PendingIntent stopPendingIntent = PendingIntent.getBroadcast(context, ALARAMEVENT_STOPS, intentstop, PendingIntent.FLAG_NO_CREATE);
        if (stopPendingIntent == null)
            return false;
        else
            return true;

    }




}
