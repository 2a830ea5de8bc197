/*
 * Daily sleep timer built on AlarmManager. setAlarm schedules a wakeup broadcast to this receiver
 * at the next occurrence of the given hour and minute. When the alarm fires, onReceive pauses
 * MusicService, shows a toast, and reschedules using the hour and minute stored in
 * PreferenceHandler, so the timer repeats each day until cancelAlarm removes it.
 */
package com.pelnotra.playmusic11.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.pelnotra.playmusic11.handlers.PreferenceHandler;
import com.pelnotra.playmusic11.service.MusicService;
import com.pelnotra.playmusic11.utils.Constants;

import java.util.Calendar;

public class SleepTimer extends BroadcastReceiver
{
    public SleepTimer()
    {

    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // Stop music, reset start alarm for next day on same time
            Intent intentAction = new Intent(context, MusicService.class);
            intentAction.setAction(Constants.ACTION.PAUSE_ONLY);
            context.startService(intentAction);

            Toast.makeText(context, "Sleep Timer: Music stopped", Toast.LENGTH_LONG).show();

            // Rescheduling runs right after the alarm time, so setAlarm finds today's slot at or
            // before now and moves it to tomorrow.
            PreferenceHandler preferenceHandler = new PreferenceHandler(context.getApplicationContext());
            setAlarm(context, preferenceHandler.getSleepTimeHour(),
                    preferenceHandler.getSleepTimeMinutes());
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }

    public void setAlarm(Context context, int hours, int minutes)
    {
        try
        {
            Calendar calSet = Calendar.getInstance();
            calSet.setTimeInMillis(System.currentTimeMillis());
            calSet.set(Calendar.HOUR_OF_DAY, hours);
            calSet.set(Calendar.MINUTE, minutes);
            calSet.set(Calendar.SECOND, 0);
            calSet.set(Calendar.MILLISECOND, 0);

            Calendar calNow = Calendar.getInstance();

            // Example: for 23:30 at 22:00 the alarm is set for today at 23:30; at 23:45, or at
            // exactly 23:30:00.000, compareTo is not positive and one day is added.
            if(calSet.compareTo(calNow) <= 0){
                //Today Set time passed, count to tomorrow
                calSet.add(Calendar.DATE, 1);
            }

            AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
            Intent i = new Intent(context, SleepTimer.class);
            // The same explicit Intent and request code 0 map every call to one PendingIntent, so
            // a new setAlarm replaces the previous alarm instead of adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
            am.set(AlarmManager.RTC_WAKEUP, calSet.getTimeInMillis(), pi);
        }
        catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    public void cancelAlarm(Context context) {
        try {
            // The Intent and request code must match those in setAlarm so the lookup returns the
            // same PendingIntent for cancel to remove.
            Intent intent = new Intent(context, SleepTimer.class);
            PendingIntent sender = PendingIntent.getBroadcast(context, 0, intent, 0);
            AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmManager.cancel(sender);
        }
        catch (Exception | Error e)
        {
            e.printStackTrace();
        }
    }
}
