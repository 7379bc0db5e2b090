package com.bellenix.rtv.support.floatwindow;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.Fragment;

/**
 * 悬浮窗权限：检查是否允许在其他应用上层显示，并打开系统授权页面。
 */
public final class FloatWindowPermission {

    // 授权页面返回时使用的请求码，功能箱在 onActivityResult 中据此重新检查权限
    public static final int REQUEST_CODE = 777;

    public static boolean hasPermission(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        return true;
    }

    // 从功能箱 Fragment 发起, 结果回到它的 onActivityResult
    public static void requestPermission(Fragment fragment) {
        if (fragment.getActivity() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + fragment.getActivity().getPackageName()));
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }
}
