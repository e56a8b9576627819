/*
 * Runs one permission request, which can take more than one prompt. request asks for the mask's
 * permissions that are not yet granted. onResult records each answer, and when all were granted it
 * calls request again for what is still missing, so background location follows the foreground
 * ones. Answers from every round accumulate, and the callback gets them once, when onResult
 * returns true.
 */
package app.pullrefresh;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * One runtime permission request: asks for what the mask names and is not granted yet, and hands
 * the answers to its Callback as 50002 granted, 50001 denied or 50004 denied with don't-ask-again.
 */
public final class PermissionHandler {
    /** Receives the permissions asked for and their results (50002, 50001 or 50004). */
    public abstract static class Callback {
        public abstract void onRequestPermissionsResult(String[] permissions, int[] grantResults);
    }

    final int mask;
    final int requestCode;
    private final Callback callback;
    /**
     * asked and results are parallel across all rounds: results.get(i) is the code for
     * asked.get(i).
     */
    private final List<String> asked = new ArrayList<>();
    private final List<Integer> results = new ArrayList<>();

    PermissionHandler(int mask, int requestCode, Callback callback) {
        this.mask = mask;
        this.requestCode = requestCode;
        this.callback = callback;
    }

    /** Shows the prompt for the permissions still missing; false when none is. */
    boolean request(Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : PermissionManager.permissionsOf(mask)) {
            if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return false;
        }
        // From Android 11 on, a request for background location together with the foreground ones
        // is ignored: background location is asked for once they are granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && missing.size() > 1) {
            // When background location is the only one missing, it stays and is asked for alone;
            // remove does nothing when it isn't in the list.
            missing.remove(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    /** The prompt's answer; true when the request is over. */
    boolean onResult(Activity activity, String[] permissions, int[] grantResults) {
        // An empty answer, as when the prompt is interrupted, counts as not granted and ends the
        // request.
        boolean granted = grantResults.length > 0;
        for (int i = 0; i < grantResults.length; i++) {
            asked.add(permissions[i]);
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                results.add(50002);
            } else {
                granted = false;
                // After a denial, having no rationale to show means the user chose not to be asked
                // again, hence 50004.
                results.add(ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]) ? 50001 : 50004);
            }
        }
        // With fine and background location on Android 11, the first round asks for fine only;
        // once it is granted, request finds background missing and shows a second prompt, and
        // false keeps this handler pending.
        if (granted && request(activity)) {
            return false;
        }
        int[] codes = new int[results.size()];
        for (int i = 0; i < codes.length; i++) {
            codes[i] = results.get(i);
        }
        callback.onRequestPermissionsResult(asked.toArray(new String[0]), codes);
        return true;
    }
}
