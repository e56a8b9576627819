/*
 * Holds notification settings in static fields that script calls fill and the posting code reads.
 * Category tables are keyed by id for actionsOf, and channel() applies the channel name,
 * description and badge flag each time a notification is posted. Nothing here clears this state,
 * so a setting lasts until it is set again.
 */
package com.solvavo.notification;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import com.solvavo.api.util.CommonUtil;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import java.util.HashMap;
import java.util.Map;

/**
 * kony.notificationsettings: createAction({id, label}) and createCategory({id, actions}) return
 * their tables; registerCategory([category, ...]) keeps them, so that a notification with that
 * categoryId shows the actions as buttons; setProperties({channelName, channelDescription}) and
 * setShowBadge(bool) set the channel that notifications are posted to;
 * pickTitleAndDescriptionFromPushPayload(bool) is kept for push messages.
 */
public final class NotificationSettingsDispatcher {
    static final String CHANNEL_ID = "konynotifications";
    /**
     * Keyed by the converted category id; registering a category whose id is already present
     * replaces the earlier table.
     */
    private static final Map<String, LuaTable> categories = new HashMap<>();
    private static String channelName;
    private static String channelDescription;
    /**
     * True until setShowBadge changes it, so channels get badges by default.
     */
    private static boolean showBadge = true;
    static boolean pickTitleAndDescriptionFromPushPayload;

    private NotificationSettingsDispatcher() {
    }

    public static Object[] createAction(Object[] args) {
        LuaTable config = (LuaTable) args[0];
        LuaTable action = new LuaTable();
        // Only id and label are copied from the config into a fresh table; other keys in config
        // are dropped.
        action.setTable("id", CommonUtil.convertToType(config.getTable("id"), 2));
        action.setTable("label", CommonUtil.convertToType(config.getTable("label"), 2));
        return new Object[]{action};
    }

    public static Object[] createCategory(Object[] args) {
        LuaTable config = (LuaTable) args[0];
        LuaTable category = new LuaTable();
        category.setTable("id", CommonUtil.convertToType(config.getTable("id"), 2));
        // The actions value is stored as the same object the script passed, so actionsOf later
        // hands back that table.
        category.setTable("actions", config.getTable("actions"));
        return new Object[]{category};
    }

    /** args[0]: the categories, an array. */
    public static void registerCategory(Object[] args) {
        // Iterates only the array part of the argument; entries under string keys are ignored.
        for (Object item : ((LuaTable) args[0]).list) {
            LuaTable category = (LuaTable) item;
            categories.put((String) CommonUtil.convertToType(category.getTable("id"), 2), category);
        }
    }

    /** The actions of a registered category, or nil. */
    static Object actionsOf(Object categoryId) {
        LuaTable category = categories.get(CommonUtil.convertToType(categoryId, 2));
        // An unregistered id gives LuaNil.nil, not null, which matches what getTable returns for a
        // category stored without actions.
        return category == null ? LuaNil.nil : category.getTable("actions");
    }

    public static void setProperties(Object[] args) {
        LuaTable properties = (LuaTable) args[0];
        channelName = (String) CommonUtil.convertToType(properties.getTable("channelName"), 2);
        channelDescription = (String) CommonUtil.convertToType(properties.getTable("channelDescription"), 2);
    }

    public static void setShowBadge(Object[] args) {
        // Unboxes the argument directly; a value that is not a Boolean fails with
        // ClassCastException.
        showBadge = (Boolean) args[0];
    }

    public static void pickTitleAndDescriptionFromPushPayload(Object[] args) {
        pickTitleAndDescriptionFromPushPayload = (Boolean) args[0];
    }

    /**
     * Creates or updates the notification channel as a notification is posted; returns its id. Android
     * takes the badge setting only when the channel is first created.
     */
    static String channel(Context context) {
        // Below Android 8.0 there are no channels, so nothing is created, but the id is still
        // returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Without a channelName from setProperties, the app's label from the package manager
            // names the channel.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName != null ? channelName
                    : context.getApplicationInfo().loadLabel(context.getPackageManager()),
                    NotificationManager.IMPORTANCE_DEFAULT);
            channel.setDescription(channelDescription);
            channel.setShowBadge(showBadge);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
        return CHANNEL_ID;
    }
}
