/*
 * Runs the widget once by hand under Robolectric and only prints what it sees, asserting nothing,
 * so a run fails only by an exception. Control goes in a fixed order: store the schedule, create
 * the widget (whose first update reads the schedule), read its texts and pending alarm, then click
 * and build the activity from the recorded intent.
 */
package com.evdanor.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAppWidgetManager;

/**
 * Plays the host's part: stores the schedule file given as -Dschedule=FILE as the web layer does,
 * places the widget as a launcher does, prints what it shows, taps it and starts what the tap opens.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // With no schedule property set, getProperty gives null and Paths.get throws, so the run
        // needs -Dschedule; bytes are decoded as UTF-8 whatever the platform default.
        String schedule = new String(Files.readAllBytes(Paths.get(System.getProperty("schedule"))), "UTF-8");
        // commit() writes before returning, so the value is in place before createWidget runs the
        // widget's first update.
        app.getSharedPreferences("CapacitorStorage", Context.MODE_PRIVATE).edit()
                .putString("prayer_schedule", schedule).commit();

        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        View widget = widgets.getViewFor(widgets.createWidget(PrayerWidget.class, R.layout.widget_prayer));
        // Each id is cast to TextView, so a view of another kind there would throw
        // ClassCastException.
        for (int id : new int[] {R.id.w_label, R.id.w_name, R.id.w_time, R.id.w_place}) {
            System.out.println(app.getResources().getResourceEntryName(id) + ": "
                    + ((TextView) widget.findViewById(id)).getText());
        }
        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // No time zone is forced here, unlike PrayerWidgetTest, so the Date prints in the JVM's
        // default zone.
        System.out.println("refresh alarm: " + (alarm == null ? "none" : new Date(alarm.triggerAtTime)));

        widget.findViewById(R.id.w_root).performClick();
        // Robolectric records the start instead of launching; if the click started nothing this is
        // null and the next line throws.
        Intent opened = shadowOf(app).getNextStartedActivity();
        System.out.println("tap opens: " + opened.getAction() + " " + opened.getData() + " "
                + opened.getComponent().getClassName());
        // setup() takes the activity through create, start and resume with the tapped intent.
        System.out.println("started: " + Robolectric.buildActivity(MainActivity.class, opened).setup().get());
    }
}
