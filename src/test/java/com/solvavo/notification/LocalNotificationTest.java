/*
 * Tests kony.localnotifications and kony.notificationsettings through Robolectric's alarm and
 * notification shadows. Creating a notification schedules an alarm at its dateTime, and firing
 * that alarm posts the notification and calls the script's callbacks. cancel removes a
 * notification, and a registered category puts action buttons on it. fire() triggers the next
 * alarm and returns the first notification posted, so each test expects only one.
 */
package com.solvavo.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;

import com.solvavo.android.KonyTestCase;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

public class LocalNotificationTest extends KonyTestCase {
    private static AlarmManager alarms() {
        return RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class);
    }

    private static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    /** Fires the next alarm and returns the notification it posted. */
    private static Notification fire() {
        // Fires the earliest pending alarm as the system would, and idle() then runs the work it
        // posts before notifications are read.
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        idle();
        return shadowOf(notifications()).getAllNotifications().get(0);
    }

    @Test
    public void dueNotificationIsPostedAndReachesTheScript() {
        startApp("var got, when = 1900000000000; kony.localnotifications.setCallbacks({onreceived: function(n) {"
                + " got = n.id + ' ' + n.title + ' ' + n.message; }});"
                + "kony.localnotifications.create({id: 'n1', dateTime: when, title: 'Tea', message: 'Brew it'});"
                + "var scheduled = kony.localnotifications.getNotifications();");
        // dateTime reaches the script as a Double, so 1900000000000 reads back as 1.9e12.
        assertEquals(1.9e12, js("scheduled[0].dateTime"));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms()).peekNextScheduledAlarm();
        // The alarm's trigger time is the dateTime itself, in epoch milliseconds.
        assertEquals(1900000000000L, alarm.triggerAtTime);
        Notification notification = fire();
        assertEquals("Tea", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Brew it", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("n1 Tea Brew it", js("got"));
        // A delivered notification leaves the scheduled list.
        assertEquals(0.0, js("kony.localnotifications.getNotifications().length"));
    }

    @Test
    public void cancelRemovesTheNamedNotifications() {
        startApp("kony.localnotifications.create({id: 'n1', dateTime: 1900000000000, title: 'a', message: 'b'});"
                + "kony.localnotifications.create({id: 'n2', dateTime: 1900000000000, title: 'c', message: 'd'});"
                + "kony.localnotifications.cancel(['n1']);");
        assertEquals("n2", js("kony.localnotifications.getNotifications().map(function(n) { return n.id; }).join()"));
        // Cancelling n1 also removes its alarm, leaving only n2's.
        assertEquals(1, shadowOf(alarms()).getScheduledAlarms().size());
    }

    @Test
    public void setCallbacksRefusesWrongArguments() {
        startApp("var codes = [];"
                + "[[], ['x'], [{onreceived: 5}], [{}, {}]].forEach(function(args) {"
                + " try { kony.localnotifications.setCallbacks.apply(null, args); codes.push(0); }"
                + " catch (e) { codes.push(e.code); } });");
        // No arguments and two arguments give 101, while a non-object and an onreceived that is
        // not a function give 102.
        assertEquals("101,102,102,101", js("codes.join()"));
    }

    @Test
    public void registeredCategoryShowsItsActions() throws Exception {
        startApp("var pressed, s = kony.notificationsettings;"
                + "var yes = s.createAction({id: 'yes', label: 'Yes'});"
                + "s.registerCategory([s.createCategory({id: 'ask', actions: [yes]})]);"
                + "s.setProperties({channelName: 'Reminders', channelDescription: 'Due tasks'}); s.setShowBadge(false);"
                + "kony.localnotifications.setCallbacks({onaction: function(id, action) { pressed = id + ' ' + action; }});"
                + "kony.localnotifications.create({id: 'n1', dateTime: 1900000000000, title: 'Go?', message: '',"
                + " categoryId: 'ask'});");
        Notification notification = fire();
        // categoryId ask attaches the single Yes action of the registered category.
        assertEquals(1, notification.actions.length);
        assertEquals("Yes", notification.actions[0].title.toString());
        assertEquals("Reminders", notifications().getNotificationChannel(notification.getChannelId()).getName());
        assertFalse(notifications().getNotificationChannel(notification.getChannelId()).canShowBadge());
        PendingIntent press = notification.actions[0].actionIntent;
        // Sending the action's PendingIntent calls onaction with the notification id and action id
        // and, as the last check shows, clears the notification.
        press.send();
        idle();
        assertEquals("n1 yes", js("pressed"));
        assertEquals(0, shadowOf(notifications()).getAllNotifications().size());
    }
}
