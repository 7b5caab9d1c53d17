// Stand-in for TedPermission: check() answers from ContextCompat.checkSelfPermission, on the main looper:
// granted when all the permissions are held, else denied with the missing ones. It asks the user nothing.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class TedPermission {
    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PermissionListener listener;
        private String[] permissions = new String[0];

        Builder(Context context) {
            this.context = context;
        }

        public Builder setPermissionListener(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setPermissions(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public void check() {
            final ArrayList<String> denied = new ArrayList<>();
            for (String permission : permissions) {
                if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) denied.add(permission);
            }
            final PermissionListener l = listener;
            if (l == null) return;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (denied.isEmpty()) l.onPermissionGranted();
                else l.onPermissionDenied(denied);
            });
        }
    }
}
