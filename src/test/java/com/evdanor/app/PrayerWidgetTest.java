/*
 * Checks the widget under Robolectric with UTC as the default zone. Each test writes a schedule
 * JSON into the preferences the widget reads, then creates widgets or broadcasts to them, and
 * reads back their four text fields joined by bars. The tests pin down which item is shown as
 * next, the placeholder shown when none is, the refresh alarm one second after the shown item, and
 * the tap's deep link.
 */
package com.evdanor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import java.util.List;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class PrayerWidgetTest {

    // 2100-01-01 13:05 and 16:00 UTC.
    private static final long DHUHR = 4102491900000L;
    /**
     * Both lie far ahead of any run's clock and so always count as future, while the 1000L and
     * 2000L times used below are always past.
     */
    private static final long ASR = 4102502400000L;

    private Application app;
    private ShadowAppWidgetManager widgets;

    @Before
    public void setUp() {
        // Times are formatted in the default zone, so UTC makes DHUHR read as 1:05 PM and ASR as
        // 4:00 PM.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
    }

    private void store(String schedule) {
        app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("prayer_schedule", schedule).commit();
    }

    /**
     * Items carry n as the name and t as epoch milliseconds; schedule(1000L, DHUHR) gives a past
     * Dhuhr and an Asr at the DHUHR time.
     */
    private static String schedule(long first, long second) {
        return "{\"place\":\"Konya\",\"items\":[{\"n\":\"Dhuhr\",\"t\":" + first
                + "},{\"n\":\"Asr\",\"t\":" + second + "}]}";
    }

    /**
     * The view is fetched again for each field, so it reflects the latest update; every field ends
     * with a bar, so empty time and place give the trailing "|||".
     */
    private String shown(int widgetId) {
        StringBuilder s = new StringBuilder();
        for (int id : new int[] {R.id.w_label, R.id.w_name, R.id.w_time, R.id.w_place}) {
            s.append(((TextView) widgets.getViewFor(widgetId).findViewById(id)).getText()).append('|');
        }
        return s.toString();
    }

    /**
     * A new widget each call, so its first render reads whatever is stored at that moment.
     */
    private String place() {
        return shown(widgets.createWidget(PrayerWidget.class, R.layout.widget_prayer));
    }

    private List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    @Test
    public void showsFirstFutureItem_plainOrAsStringLiteral() {
        // The Dhuhr item at 1000 ms is past, so the Asr item is shown with the DHUHR time, 1:05
        // PM.
        String json = schedule(1000L, DHUHR);
        store(json);
        assertEquals("Next prayer|Asr|1:05 PM|Konya|", place());
        // quote() turns the whole JSON into one JSON string literal, and the expected output is
        // the same.
        store(JSONObject.quote(json));
        assertEquals("Next prayer|Asr|1:05 PM|Konya|", place());
    }

    @Test
    public void showsPlaceholder_withoutScheduleOrOnBrokenJsonOrWithNothingAhead() {
        assertEquals("Prayer times|Open the app|||", place());
        // Truncated JSON must give the placeholder, not an exception.
        store("{\"items\":[");
        assertEquals("Prayer times|Open the app|||", place());
        store(schedule(1000L, 2000L));
        assertEquals("Prayer times|Open the app|||", place());
    }

    @Test
    public void tapOpensMainActivityWithDeepLink() {
        int id = widgets.createWidget(PrayerWidget.class, R.layout.widget_prayer);
        widgets.getViewFor(id).findViewById(R.id.w_root).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("ilg://open/prayertimes", started.getDataString());
    }

    @Test
    public void refreshAlarm_setAfterNextItem_andShowsTheFollowingOneWhenDelivered() throws Exception {
        store(schedule(1000L, 2000L));
        place();
        // With nothing ahead, no refresh alarm is scheduled.
        assertTrue(alarms().isEmpty());

        long soon = System.currentTimeMillis() + 2000;
        store(schedule(soon, ASR));
        int id = widgets.createWidget(PrayerWidget.class, R.layout.widget_prayer);
        assertTrue(shown(id).startsWith("Next prayer|Dhuhr|"));
        ScheduledAlarm alarm = alarms().get(0);
        assertEquals(AlarmManager.RTC, alarm.type);
        // The alarm is RTC, which does not wake the device, and is due one second after the shown
        // item's time.
        assertEquals(soon + 1000, alarm.triggerAtTime);

        // Waits on the real clock until the alarm is due, so at delivery the Dhuhr item is past
        // and Asr becomes next; max(0, …) keeps the sleep from going negative, which would throw.
        Thread.sleep(Math.max(0, soon + 1000 - System.currentTimeMillis()));
        alarm.operation.send();
        // Delivery is queued on the main looper; idling runs the receiver before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Next prayer|Asr|4:00 PM|Konya|", shown(id));
        // The new alarm follows the same rule, ASR plus one second.
        assertEquals(ASR + 1000, alarms().get(0).triggerAtTime);
    }

    @Test
    public void systemBroadcastsRerenderEveryPlacedWidget() {
        store(schedule(1000L, DHUHR));
        int[] ids = widgets.createWidgets(PrayerWidget.class, R.layout.widget_prayer, 2);
        for (String action : new String[] {AppWidgetManager.ACTION_APPWIDGET_UPDATE,
                Intent.ACTION_BOOT_COMPLETED, Intent.ACTION_TIME_CHANGED, Intent.ACTION_TIMEZONE_CHANGED}) {
            // The place is set to the action's name, so each round's output proves that this
            // broadcast caused the re-render.
            store("{\"place\":\"" + action + "\",\"items\":[{\"n\":\"Asr\",\"t\":" + ASR + "}]}");
            app.sendBroadcast(new Intent(action).putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, ids));
            shadowOf(Looper.getMainLooper()).idle();
            for (int id : ids) assertEquals("Next prayer|Asr|4:00 PM|" + action + "|", shown(id));
        }
    }

    @Test
    public void launcherStartsMainActivity() {
        // This comes from the manifest's launcher entry, so it checks that MainActivity is the one
        // declared there.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
