/*
 * Permission request screen built around one fragment. onCreate reads a PermissionType from the
 * arguments and builds a PermissionRequester for it. After onCreate and after each activity or
 * permission result, checkFinishState decides whether to finish the host activity. RESULT_CANCELED
 * means a denial and RESULT_FIRST_USER a completion.
 */
package com.galsario.remote;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ResultFragment extends Fragment {
    private static final Logger logger = LoggerFactory.getLogger("ST-Main");

    private PermissionRequester helper;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.trace("");
        Bundle arg = getArguments();
        if (arg != null) {
            // The argument key is the enum's simple name, "PermissionType".
            PermissionType type = (PermissionType) arg.getSerializable(PermissionType.class.getSimpleName());
            if (type != null) {
                helper = new PermissionRequester(this, type);

                checkFinishState();

                return;
            }
        }
        // With no arguments or no type, the activity finishes without a result set, which Android
        // reports as RESULT_CANCELED.
        finishActivity();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.trace("");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.trace("requestCode:{} resultCode:{}", requestCode, resultCode);
        helper.onActivityResult(requestCode, resultCode, data);

        checkFinishState();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        logger.trace("requestCode:{} permissions:{}, grantResults:{}", requestCode, grantResults);
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults);

        checkFinishState();
    }

    private void checkFinishState() {
        logger.trace("");
        // A denial finishes at once as cancelled. If requestPermission(100) returns true, the
        // denial state is re-read after helper.onResume to choose the result. Otherwise the
        // activity stays open until the next result callback runs this check again.
        if (helper.isPermissionDenied()) {
            requireActivity().setResult(Activity.RESULT_CANCELED);
            finishActivity();
        } else if (helper.requestPermission(100)) {
            helper.onResume();
            requireActivity().setResult(helper.isPermissionDenied() ? Activity.RESULT_CANCELED : Activity.RESULT_FIRST_USER);
            finishActivity();
        }
    }

    private void finishActivity() {
        try {
            // From LOLLIPOP on, finishAndRemoveTask also drops the task from recents. Exceptions,
            // such as requireActivity failing when detached, are ignored.
            if (Build.VERSION_CODES.LOLLIPOP <= Build.VERSION.SDK_INT) {
                requireActivity().finishAndRemoveTask();
            } else {
                requireActivity().finish();
            }
        } catch (Exception ignored) {
        }
    }
}
