/*
 * Builds one CommonDialog per call that lists the reasons line by line. Cancel only closes it; the
 * positive button opens this app's details page in system settings, where the user can turn
 * permissions on.
 */
package com.zenlemex.chatapp.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.gj.basemodule.ui.dialog.CommonDialog;
import com.zhima.rrzb.R;

import java.util.List;

/** Explains why permissions are needed and offers the app's system settings to grant them. */
public class PermissionDialogHelper {
    public static void showPermissionDialog(final Activity activity, List<String> messages) {
        new CommonDialog.CommonDialogBuilder(activity)
                .setMessage(TextUtils.join("\n", messages))
                .setNegativeText(R.string.cancel)
                .setPositiveText(R.string.go_setting)
                .setPositiveListener(v -> activity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null))))
                .build()
                .show();
    }
}
