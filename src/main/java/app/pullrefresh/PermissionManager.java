/*
 * Maps permission masks to location permissions and tracks the requests in flight.
 * requestPermissions gives each request a new code and keeps its PermissionHandler in pending
 * under that code. onRequestPermissionsResult routes the prompt's answer to the handler and drops
 * it once the handler reports the request over. All state is static and shared by every caller.
 */
package app.pullrefresh;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Runtime permissions by mask (64 fine location, 128 coarse location, 4096 background location).
 * Answers come back through KonyMain.onRequestPermissionsResult.
 */
public final class PermissionManager {
    /**
     * BITS and PERMISSIONS are parallel: BITS[i] selects PERMISSIONS[i].
     */
    private static final int[] BITS = {64, 128, 4096};
    private static final String[] PERMISSIONS = {Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
    private static final Map<Integer, PermissionHandler> pending = new HashMap<>();
    private static int lastRequestCode;

    private PermissionManager() {
    }

    static List<String> permissionsOf(int mask) {
        List<String> permissions = new ArrayList<>();
        for (int i = 0; i < BITS.length; i++) {
            // Bits outside BITS are ignored: mask 192 gives fine and coarse location, and mask 0
            // gives an empty list.
            if ((mask & BITS[i]) != 0) {
                permissions.add(PERMISSIONS[i]);
            }
        }
        return permissions;
    }

    /** 50002 when every permission of the mask is granted, else 50001. */
    public static int checkPermissions(int mask) {
        // An empty permission list skips the loop, so a mask with no known bits reports 50002.
        Context context = KonyMain.getAppContext();
        for (String permission : permissionsOf(mask)) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return 50001;
            }
        }
        return 50002;
    }

    public static void requestPermissions(int mask, PermissionHandler.Callback callback) {
        // Request codes stay in the lower 16 bits, as FragmentActivity requires.
        lastRequestCode = lastRequestCode % 0xffff + 1;
        PermissionHandler handler = new PermissionHandler(mask, lastRequestCode, callback);
        // Stored before the prompt is shown, so the answer finds its handler.
        pending.put(handler.requestCode, handler);
        handler.request(KonyMain.getActContext());
    }

    /** Called by KonyMain with the prompt's answer. */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionHandler handler = pending.get(requestCode);
        // An unknown code, such as a cancelled one, is ignored; a handler still asking another
        // round stays in pending.
        if (handler != null && handler.onResult(KonyMain.getActContext(), permissions, grantResults)) {
            pending.remove(requestCode);
        }
    }

    /** Drops the pending requests for the mask: their answers reach no callback. */
    public static void cancelPermissionRequest(int mask, String message) {
        for (Iterator<PermissionHandler> it = pending.values().iterator(); it.hasNext(); ) {
            // Masks must match exactly, so cancelling 192 leaves a pending request for 64 in
            // place; the message is logged once per dropped request.
            if (it.next().mask == mask) {
                it.remove();
                KonyApplication.getLogger().log(3, "PermissionManager", message);
            }
        }
    }

    /** The permissions the app's manifest requests. */
    public static List<String> getManifestPermissions() {
        Context context = KonyMain.getAppContext();
        try {
            String[] requested = context.getPackageManager().getPackageInfo(context.getPackageName(),
                    PackageManager.GET_PERMISSIONS).requestedPermissions;
            // Arrays.asList gives a fixed-size list, so adding to it throws.
            return requested == null ? new ArrayList<>() : Arrays.asList(requested);
        } catch (PackageManager.NameNotFoundException e) {
            return new ArrayList<>();
        }
    }
}
