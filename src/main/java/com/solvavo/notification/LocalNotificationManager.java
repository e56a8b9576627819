/*
 * Schedules, delivers and cancels local notifications. create stores the notification as JSON in
 * SharedPreferences under its id and sets an RTC_WAKEUP alarm whose broadcast, keyed by a
 * localnotification URI carrying the id, comes back to onReceive. onReceive either handles an
 * action button press, or reads and removes the stored entry, shows the notification with its
 * category's buttons and notifies the script. cancel clears the alarm, the stored entry and any
 * shown notification for each id. setCallbacks keeps the script functions in static fields shared
 * by every receiver instance.
 */
package com.solvavo.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * kony.localnotifications: create({id, dateTime (ms since 1970), title, message, categoryId})
 * schedules the notification with AlarmManager; when it is due, this receiver (declared in the
 * manifest) posts it through NotificationManager and calls the script's onreceived(notification).
 * A button of its category's actions calls onaction(id, actionId). cancel([id, ...]) removes the
 * ones named; getNotifications() gives the scheduled ones, which are kept in SharedPreferences.
 */
public class LocalNotificationManager extends BroadcastReceiver {
    private static final String ACTION_DUE = "com.solvavo.notification.action.DUE";
    private static final String ACTION_PRESSED = "com.solvavo.notification.action.PRESSED";
    /**
     * The fields copied into storage and back as text; dateTime is handled apart as a number.
     */
    private static final String[] KEYS = {"id", "title", "message", "categoryId"};
    /**
     * Static: set by setCallbacks and read by every receiver instance in the same process.
     */
    private static Function onReceived;
    private static Function onAction;

    public static void create(Object[] args) {
        LuaTable config = (LuaTable) args[0];
        Context context = KonyMain.getAppContext();
        JSONObject notification = new JSONObject();
        try {
            for (String key : KEYS) {
                // Each field is turned to text, so an id of 5.0 is stored as "5"; putOpt skips
                // null, so a missing field or a table value leaves the key out.
                notification.putOpt(key, CommonUtil.convertToType(config.getTable(key), 2));
            }
            // dateTime must be a number of milliseconds, and it is stored as a long, so 12.7
            // becomes 12.
            notification.put("dateTime", ((Number) config.getTable("dateTime")).longValue());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        // The id keys both the stored entry and the alarm's intent, so creating with an existing
        // id replaces both.
        String id = notification.optString("id");
        prefs(context).edit().putString(id, notification.toString()).apply();
        // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm fires.
        context.getSystemService(AlarmManager.class).set(AlarmManager.RTC_WAKEUP,
                notification.optLong("dateTime"), intent(context, ACTION_DUE, id, null, 0));
    }

    /** args[0]: the ids, an array. */
    public static void cancel(Object[] args) {
        Context context = KonyMain.getAppContext();
        // Only the array part is read, and each id is converted to text as create does, so 5 and
        // "5" name the same notification.
        for (Object item : ((LuaTable) args[0]).list) {
            String id = (String) CommonUtil.convertToType(item, 2);
            // An equal PendingIntent, with the same action, data URI and request code 0,
            // identifies the alarm to cancel.
            context.getSystemService(AlarmManager.class).cancel(intent(context, ACTION_DUE, id, null, 0));
            prefs(context).edit().remove(id).apply();
            // The shown notification is cancelled with the same tag and id 0 used when it was
            // posted.
            NotificationManagerCompat.from(context).cancel(id, 0);
        }
    }

    /** 0, 1400 for a wrong number of arguments, 1401 when args[0] is no table of functions. */
    public static int setCallbacks(Object[] args) {
        // Exactly one argument is required.
        if (args == null || args.length != 1) {
            return 1400;
        }
        if (!(args[0] instanceof LuaTable)) {
            return 1401;
        }
        Object received = ((LuaTable) args[0]).getTable("onreceived");
        Object action = ((LuaTable) args[0]).getTable("onaction");
        // Each key may hold a function or nil; any other value rejects the whole call and leaves
        // both current callbacks unchanged.
        if (!(received instanceof Function || received == LuaNil.nil) || !(action instanceof Function || action == LuaNil.nil)) {
            return 1401;
        }
        // nil clears that callback to null.
        onReceived = received instanceof Function ? (Function) received : null;
        onAction = action instanceof Function ? (Function) action : null;
        return 0;
    }

    public static Object[] getNotifications() {
        LuaTable notifications = new LuaTable();
        // Entries come from getAll in no set order, and delivered notifications are already
        // removed, so only pending ones are listed.
        for (Object stored : prefs(KonyMain.getAppContext()).getAll().values()) {
            notifications.add(toTable((String) stored));
        }
        return new Object[]{notifications};
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The id is the scheme-specific part of the data URI set in intent().
        String id = intent.getData().getSchemeSpecificPart();
        if (ACTION_PRESSED.equals(intent.getAction())) {
            // A button press dismisses the shown notification and reports the pressed action's id
            // from the extra.
            NotificationManagerCompat.from(context).cancel(id, 0);
            KonyMain.postCallback(onAction, id, intent.getStringExtra("actionId"));
            return;
        }
        String stored = prefs(context).getString(id, null);
        // An alarm whose entry was cancelled or already delivered does nothing.
        if (stored == null) {
            return;
        }
        // The entry is removed before showing, so a notification is delivered once and then drops
        // out of getNotifications.
        prefs(context).edit().remove(id).apply();
        LuaTable notification = toTable(stored);
        // Tapping the notification opens the app's launch activity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NotificationSettingsDispatcher.channel(context))
                .setSmallIcon(android.R.drawable.ic_popup_reminder)
                .setContentTitle((String) CommonUtil.convertToType(notification.getTable("title"), 2))
                .setContentText((String) CommonUtil.convertToType(notification.getTable("message"), 2))
                .setContentIntent(PendingIntent.getActivity(context, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .setAutoCancel(true);
        // Each action's position i is the request code of its PendingIntent, which keeps the
        // buttons of one notification distinct.
        Object actions = NotificationSettingsDispatcher.actionsOf(notification.getTable("categoryId"));
        if (actions instanceof LuaTable) {
            for (int i = 0; i < ((LuaTable) actions).list.size(); i++) {
                LuaTable action = (LuaTable) ((LuaTable) actions).list.get(i);
                builder.addAction(0, (String) action.getTable("label"),
                        intent(context, ACTION_PRESSED, id, (String) action.getTable("id"), i));
            }
        }
        // The tag is the id and the numeric id is always 0, so a repeated id replaces the
        // notification already shown.
        NotificationManagerCompat.from(context).notify(id, 0, builder.build());
        KonyMain.postCallback(onReceived, notification);
    }

    private static PendingIntent intent(Context context, String action, String id, String actionId, int requestCode) {
        // The id goes in the data URI because intents that differ only in extras count as equal,
        // and PendingIntents for different notifications would collide.
        Intent intent = new Intent(context, LocalNotificationManager.class).setAction(action)
                .setData(Uri.fromParts("localnotification", id, null)).putExtra("actionId", actionId);
        // FLAG_UPDATE_CURRENT refreshes the extras of an existing equal intent, such as a new
        // actionId for the same button position.
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static LuaTable toTable(String stored) {
        LuaTable table = new LuaTable();
        try {
            JSONObject notification = new JSONObject(stored);
            for (String key : KEYS) {
                table.setTable(key, notification.opt(key));
            }
            // Stored as a long and handed back as a double, the numeric type convertToType
            // produces for numbers.
            table.setTable("dateTime", (double) notification.getLong("dateTime"));
        } catch (JSONException e) {
            // A stored entry that isn't valid JSON or lacks dateTime is reported as an
            // IllegalStateException.
            throw new IllegalStateException(e);
        }
        return table;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("konylocalnotifications", Context.MODE_PRIVATE);
    }
}
