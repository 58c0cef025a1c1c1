package com.tormetec.notification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.tormetec.core.TormetecActivity;
import com.tormetec.utils.LogManager;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class AlarmReceiver extends BroadcastReceiver {

	/** Start alarm at the given time of day ("HH:mm:ss"), optionally repeating every 24 hours. */
	public static boolean Start(int id, String description, String timeString,boolean repeat){

		
		// Only the time of day is parsed. SetAlarm replaces the date with today, or tomorrow if
		// that time has passed.
		SimpleDateFormat formatter = new SimpleDateFormat ("HH:mm:ss");
		
	    boolean rv = true;
	    try {
	        Date settingTime = formatter.parse(timeString);
	        Calendar cal = Calendar.getInstance();
	        cal.setTime(settingTime);
	        
	        Start(id,description,cal, repeat);        
	    } catch (Exception e) {
	        // Returns false on any failure, parse errors included; in that case no alarm is set.
	        rv = false;
	        e.printStackTrace();
	    }
	    
	    return rv;
	}
	
	/**
	 * The calendar passed in is changed in place: SetAlarm overwrites its date and may add a day.
	 */
	public static void Start(int id, String description, Calendar calendar, boolean repeat) {
		
        CreateAlarm(id, description, calendar, repeat);

    }

    private static void CreateAlarm(int id, String description, Calendar alarmTime, boolean repeat) {
        // This needs a live TormetecActivity.Instance(); its class name is stored in the intent.
        Activity activity = TormetecActivity.Instance();

        Intent intent = new Intent(activity, AlarmReceiver.class);
        intent.putExtra("alarm_message", description);
        // Pass the activity class name so the receiver can launch it when no instance is active
        intent.putExtra("class_name", activity.getClass().getName());
        // The id is also the PendingIntent request code, so each id is a separate alarm, and
        // reusing an id replaces that alarm.
        intent.putExtra("alarm_id", id);
        Log.v("AlarmReceiver","this id:"+id);
        SetAlarm(activity, intent, id, alarmTime, repeat);

    }

    private static void SetAlarm(Context context, Intent intent,int alarmID,Calendar settingTime, boolean repeat) {

        PendingIntent sender;

        sender = PendingIntent.getBroadcast(context, alarmID, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        Calendar now = Calendar.getInstance();
        // Only year, month and day change; the hour, minute and second stay. Example: for 08:00:00
        // requested at 14:30 today, 08:00 has passed, so the alarm fires at 08:00 tomorrow.
        settingTime.set(now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DATE));
        if (now.getTimeInMillis() > settingTime.getTimeInMillis()) {
            settingTime.add(Calendar.DAY_OF_MONTH, 1);
        }

        AlarmManager am = (AlarmManager)context.getSystemService(Activity.ALARM_SERVICE);
        // Any alarm already registered under this id is cleared first.
        am.cancel(sender);
        // Repeating alarms use RTC and do not wake the device; one-shot alarms use RTC_WAKEUP. The
        // interval is one day.
        if(repeat)
            am.setRepeating(AlarmManager.RTC, settingTime.getTimeInMillis(), AlarmManager.INTERVAL_DAY, sender);
        else
            am.set(AlarmManager.RTC_WAKEUP, settingTime.getTimeInMillis(), sender);
    }

    public static void CancelAlarm(int alarmId)  {

		LogManager.LogDebug("Cancel alarm: " + alarmId);

        Activity activity = TormetecActivity.Instance();

		Intent intent = new Intent(activity, AlarmReceiver.class);
		// Intent matching ignores extras, so an intent with no extras still matches the alarm set
		// under the same id and receiver class.
		PendingIntent sender = PendingIntent.getBroadcast(activity, alarmId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		AlarmManager am = (AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE);
		am.cancel(sender);
	}

	/**
	 * Any failure here shows a toast instead of throwing from the receiver.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			// Get message, class name from intent
			Bundle bundle = intent.getExtras();
			String message = bundle.getString("alarm_message");
			String className = bundle.getString("class_name");

			// Get application's name and icon
			ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			int icon = applicationInfo.icon;
			CharSequence tickerText = message; // ticker-text
			long when = System.currentTimeMillis(); // notification time
			CharSequence contentTitle = context.getString(context.getApplicationInfo().labelRes); // message title
			CharSequence contentText = message; // message text
			
			PendingIntent contentIntent;
			
			// If we have an active activity instance, let's use that. If not we
			// will construct one from our class name.
			if (TormetecActivity.Instance() != null) {
				// If an activity instance exists, its own launch intent is reused.
				contentIntent = PendingIntent.getActivity(context, 0, TormetecActivity.Instance().getIntent(), 0);
			} else {
				Intent notificationIntent = new Intent();
				notificationIntent.setClassName(context, className);
				contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
			}
			
			@SuppressWarnings("deprecation")
			Notification notification = new Notification();
			notification.icon = icon;
			notification.tickerText = tickerText;
			notification.when = when;
			notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

			// Send the notification to the system.
			NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			// The notification id is always 123, so each new alarm notification replaces the
			// previous one.
			mNotificationManager.notify(123, notification);
		} catch (Exception e) {
			Toast.makeText(context, "There was an error somewhere, but we still received an alarm", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}
	
	

}
