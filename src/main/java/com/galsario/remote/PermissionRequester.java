/*
 * Wraps a runtime-permission request for a fragment around a per-permission strategy.
 * createStrategy picks the strategy from a PermissionType. requestPermission either returns at
 * once when access is already held, or starts a request and marks it pending. The host must then
 * forward onRequestPermissionsResult or onActivityResult with the same request code; this clears
 * pending and sets permissionDenied when access is still missing. Only one request can be pending
 * at a time.
 */
package com.galsario.remote;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PermissionRequester {
    /**
     * Per-permission behaviour: hasPermission checks current access, and requestPermission returns
     * true when a result callback should be awaited. The two lifecycle hooks do nothing unless
     * overridden.
     */
    public static abstract class PermissionStrategy {
        int status = 0;

        public PermissionStrategy() {

        }

        public abstract boolean hasPermission(Context context);
        public abstract boolean requestPermission(Fragment fragment, int requestCode);

        public void onActivityResult(Context context, int resultCode, Intent data) {

        }

        public void onResume(Context context) {

        }
    }

    /**
     * Used for both the file transfer and the AV record permission types; it checks and requests
     * WRITE_EXTERNAL_STORAGE.
     */
    static public class WriteStoragePermission extends PermissionStrategy {
        @Override
        public boolean hasPermission(Context context) {
            return (ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }

        @Override
        public boolean requestPermission(Fragment fragment, int requestCode) {
            // Runtime requests exist only from Android M on. The method returns true on every
            // level, so the caller always waits for a result after calling it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
                fragment.requestPermissions(permissions, requestCode);
            }
            return true;
        }
    }

    private static final Logger log = LoggerFactory.getLogger("ST-Streamer");

    private final Fragment fragment;

    private PermissionStrategy strategy = null;

    private int requestCode;

    /**
     * pending blocks a second request until a result callback arrives. permissionDenied reports
     * the outcome of the last finished request.
     */
    private boolean pending = false;
    private boolean permissionDenied = false;

    /*
     * return null if the permission type is un-support
     */
    static public PermissionStrategy createStrategy(PermissionType permission) {
        log.trace("permission:{}", permission);
        if (permission == null) {
            return null;
        }
        // Both listed types map to the storage strategy; any other value falls through to null.
        switch (permission) {
        case FILE_TRANSFER_PERMISSION:
        case AV_RECORD_PERMISSION:
            return new WriteStoragePermission();
        default:
            break;
        }

        return null;
    }

    /**
     * The strategy is chosen once here and used by every later call.
     */
    public PermissionRequester(Fragment fragment, PermissionType permission) {
        this.fragment = fragment;
        this.strategy = createStrategy(permission);
    }

    // return true if the request is handled, return false if the request is pending
    public boolean requestPermission(int requestCode) {
        if (pending) {
            log.warn("a request is still pending");
            return false;
        }
        this.requestCode = requestCode;

        Context context = fragment.requireContext();
        // Already granted: clears any earlier denial and reports the request as handled without
        // prompting.
        if (strategy.hasPermission(context)) {
            permissionDenied = false;
            return true;
        }

        // True means a system prompt or activity is running, so the answer arrives later through a
        // result callback. False means the strategy finished at once, so access is checked again
        // immediately.
        if (strategy.requestPermission(fragment, requestCode)) {
            pending = true;
            return false;
        } else {
            if (strategy.hasPermission(fragment.requireContext())) {
                permissionDenied = false;
            } else {
                permissionDenied = true;
            }
            return true;
        }
    }

    public boolean isPermissionDenied() {
        return permissionDenied;
    }

    // return true if the result is expected
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        // These two guards ignore callbacks that carry another request code, or that arrive when
        // nothing is pending; in both cases state stays unchanged.
        if (this.requestCode != requestCode) {
            log.error("unexpected request code:{}", requestCode);
            return false;
        }

        if (!pending) {
            log.error("no request expected");
            return false;
        }

        // The strategy sees the activity result first, so the hasPermission check below reflects
        // anything it changed.
        strategy.onActivityResult(fragment.requireContext(), resultCode, data);

        // The result callbacks only ever set permissionDenied to true; a later grant is recognised
        // by the next requestPermission call.
        pending = false;
        if (!strategy.hasPermission(fragment.requireContext())) {
            permissionDenied = true;
        }

        return true;
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] results) {
        if (this.requestCode != requestCode) {
            log.error("unexpected request code:{}", requestCode);
            return;
        }

        if (!pending) {
            log.error("no request expected");
            return;
        }

        // Decides from the current permission state, not from the results array.
        pending = false;
        if (!strategy.hasPermission(fragment.requireContext())) {
            permissionDenied = true;
        }
    }

    public void onResume() {
        strategy.onResume(fragment.requireContext());
    }

}
