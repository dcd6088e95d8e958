/*
 * Home-screen widget that shows the next upcoming prayer by reading a JSON schedule from shared
 * preferences. onUpdate draws every widget instance through render and then arms a one-shot alarm
 * through scheduleNextRefresh. When that alarm fires, or on boot, clock or timezone changes,
 * onReceive looks up every instance of this provider and calls onUpdate again. Both render and
 * scheduleNextRefresh parse the same stored value. The schedule is an object with an optional
 * "place" string and an "items" array of {n: name, t: epoch millis}. Both methods take the first
 * item whose time is later than now, so the order of the array decides which prayer counts as
 * next.
 */
package com.evdanor.app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PrayerWidget extends AppWidgetProvider {

    /**
     * Custom broadcast action sent by the refresh alarm back to this provider.
     */
    static final String ACTION_REFRESH = "com.evdanor.app.REFRESH_WIDGET";
    /**
     * Name of the preferences file holding the schedule, and the key within it.
     */
    private static final String PREFS = "CapacitorStorage";
    private static final String KEY = "prayer_schedule";

    @Override
    public void onUpdate(Context context, AppWidgetManager mgr, int[] ids) {
        for (int id : ids) render(context, mgr, id);
        scheduleNextRefresh(context);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The superclass call still routes the standard widget update broadcasts to onUpdate; the
        // extra actions below are handled on top of that.
        super.onReceive(context, intent);
        String action = intent.getAction();
        if (ACTION_REFRESH.equals(action)
                || Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            AppWidgetManager mgr = AppWidgetManager.getInstance(context);
            ComponentName cn = new ComponentName(context, PrayerWidget.class);
            onUpdate(context, mgr, mgr.getAppWidgetIds(cn));
        }
    }

    private void render(Context context, AppWidgetManager mgr, int appWidgetId) {
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_prayer);
        // A null name and a zero time mean no upcoming prayer was found, which selects the
        // fallback text below.
        String name = null; long time = 0;
        String place = null;
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String raw = sp.getString(KEY, null);
            if (raw != null) {
                // The stored value may itself be a JSON-encoded string. Wrapping it as {"v": raw}
                // lets JSONObject unescape it, so "\"{\\\"items\\\":[]}\"" becomes {"items":[]}.
                if (raw.startsWith("\"")) {
                    raw = new JSONObject("{\"v\":" + raw + "}").getString("v");
                }
                JSONObject obj = new JSONObject(raw);
                place = obj.optString("place", null);
                JSONArray items = obj.optJSONArray("items");
                long now = System.currentTimeMillis();
                if (items != null) {
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject it = items.getJSONObject(i);
                        long t = it.optLong("t", 0);
                        // Stops at the first future entry, so an unsorted array could show a later
                        // prayer than the true next one.
                        if (t > now) { name = it.optString("n", ""); time = t; break; }
                    }
                }
            }
        } catch (Exception ignored) {}

        if (name != null && time > 0) {
            // Formats in the device's default timezone with an English AM/PM marker; for example,
            // 13:05 local time becomes "1:05 PM".
            String fmt = new SimpleDateFormat("h:mm a", Locale.ENGLISH).format(new Date(time));
            views.setTextViewText(R.id.w_label, "Next prayer");
            views.setTextViewText(R.id.w_name, name);
            views.setTextViewText(R.id.w_time, fmt);
            views.setTextViewText(R.id.w_place, place != null ? place : "");
        } else {
            views.setTextViewText(R.id.w_label, "Prayer times");
            views.setTextViewText(R.id.w_name, "Open the app");
            views.setTextViewText(R.id.w_time, "");
            views.setTextViewText(R.id.w_place, "");
        }

        // Tap opens the Prayer Times page (deep link)
        Intent open = new Intent(context, MainActivity.class);
        open.setAction(Intent.ACTION_VIEW);
        open.setData(Uri.parse("ilg://open/prayertimes"));
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_IMMUTABLE only exists from API 23, so older devices get FLAG_UPDATE_CURRENT alone.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT
                | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        PendingIntent pi = PendingIntent.getActivity(context, 0, open, flags);
        views.setOnClickPendingIntent(R.id.w_root, pi);

        mgr.updateAppWidget(appWidgetId, views);
    }

    // Schedule a one-shot refresh one second after the next prayer time,
    // so the widget flips to the following prayer.
    private void scheduleNextRefresh(Context context) {
        try {
            SharedPreferences sp = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String raw = sp.getString(KEY, null);
            if (raw == null) return;
            if (raw.startsWith("\"")) raw = new JSONObject("{\"v\":" + raw + "}").getString("v");
            JSONArray items = new JSONObject(raw).optJSONArray("items");
            if (items == null) return;
            long now = System.currentTimeMillis();
            long next = 0;
            for (int i = 0; i < items.length(); i++) {
                long t = items.getJSONObject(i).optLong("t", 0);
                // With now at 12:00:00 and the next item at 12:30:00, the alarm fires at 12:30:01.
                // By then that item is no longer later than now, so render moves on to the
                // following prayer.
                if (t > now) { next = t + 1000; break; }
            }
            // When no future item exists, no alarm is set, and the widget only changes on a system
            // update, boot or clock change.
            if (next == 0) return;

            Intent i = new Intent(context, PrayerWidget.class).setAction(ACTION_REFRESH);
            int flags = PendingIntent.FLAG_UPDATE_CURRENT
                    | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
            // A fixed request code with FLAG_UPDATE_CURRENT yields the same PendingIntent each
            // time, so the new alarm replaces the pending one rather than adding another.
            PendingIntent pi = PendingIntent.getBroadcast(context, 1001, i, flags);
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // RTC does not wake the device, and set is inexact on newer platforms, so the flip may
            // come somewhat after the target time.
            if (am != null) am.set(AlarmManager.RTC, next, pi);
        } catch (Exception ignored) {}
    }
}
