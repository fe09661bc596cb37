package earth.rasull.forestgrass.util.permissionRequest;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import earth.rasull.forestgrass.affirmator.R;
import earth.rasull.forestgrass.util.alert.AlertUtil;

/**
 * Проверка и запрос прав приложения.
 */
public class PermissionsRequest {


    /**
     * Доступ у вызывающего контекста к состоянию телефона (READ_PHONE_STATE).
     *
     * @param context вызывающий контекст
     * @return true, если доступ предоставлен, иначе false
     */
    @SuppressLint("HardwareIds")
    public static boolean isReadPhoneState(Context context) {
        // Only reads the current grant state and never shows anything to the user.
        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Запрос прав доступа к состоянию телефона (READ_PHONE_STATE).
     *
     * @param activity вызывающий контекст, вызывается получение результата в onRequestPermissionsResult
     * @param requestId идентификатор запроса прав, см. {@link PermissionRequestId}
     * @param infoMessage рекомендация для пользователя - пояснение для чего нужны права
     */
    public static void requireReadPhoneState(final Activity activity, final int requestId, final String infoMessage) {
        // Requires permission READ_PHONE_STATE.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_PHONE_STATE)) {
        
            // In this branch no permission request is sent and the user only sees infoMessage, so
            // onRequestPermissionsResult is not triggered from this call.
            AlertUtil.show(activity, infoMessage, activity.getString(R.string.ok), activity.getString(R.string.information));
        
        } else {
            // No explanation needed, we can request the permission.
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_PHONE_STATE},
                    requestId);
        }
    }


    /**
     * Доступ у вызывающего контекста на чтение с внешней памяти.
     *
     * @param context вызывающий контекст
     * @return true, если доступ на чтение с внешней памяти, иначе false
     */
    public static boolean isReadStorageGrant(Context context) {

        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Запрос прав доступа на чтение с внешней памяти.
     *
     * @param activity вызывающий контекст, вызывается получение результата в onRequestPermissionsResult
     * @param requestId идентификатор запроса прав, см. {@link PermissionRequestId}
     * @param infoMessage рекомендация для пользователя - пояснение для чего нужны права
     */
    public static void requireReadStorageGrant(final Activity activity, final int requestId, final String infoMessage) {

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            openApplicationSettings(activity, requestId);
            // In the rationale branch the user is sent to the app settings page instead of the
            // system dialog. Any result comes back to onActivityResult under requestId, not to
            // onRequestPermissionsResult.
            Toast.makeText(activity, infoMessage, Toast.LENGTH_LONG).show();
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    requestId);
        }
    }

    /**
     * Доступ у вызывающего контекста на публикацию уведомлений на android 13 (API 33) и выше.
     *
     * @param context вызывающий контекст.
     * @return true - доступ предоставлен, иначе false.
     */
    public static boolean isPostNotificationsGrant(Context context) {

        return (ContextCompat.checkSelfPermission(context,
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Запрос прав доступа на публикацию уведомлений на android 13 (API 33) и выше.
     *
     * @param activity вызывающий контекст, вызывается получение результата в onRequestPermissionsResult.
     */
    public static void requirePostNotificationsGrant(final Activity activity) {

        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU), so on older
        // versions nothing is checked or requested.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return;
        }

        // If the permission is already granted, neither the settings page nor the system dialog is
        // opened.
        if (isPostNotificationsGrant(activity)) {
            return;
        }

        // The code is fixed, so the activity must match its results against
        // PermissionRequestId.POST_NOTIFICATIONS.
        int requestId = PermissionRequestId.POST_NOTIFICATIONS;

        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                Manifest.permission.POST_NOTIFICATIONS)) {

            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            // For example if the user has previously denied the permission.
            Toast.makeText(activity, activity.getString(R.string.needPostNotificationsGrant), Toast.LENGTH_LONG).show();
            // The toast comes before the settings page. The outcome reaches onActivityResult with
            // requestId, and the grant has to be read again with isPostNotificationsGrant.
            openApplicationSettings(activity, requestId);
        } else {

            // Request the permission. The result will be received in onRequestPermissionResult().
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    requestId);
        }
    }

    /**
     * Открыть страницу настроек приложения для установки прав.
     */
    private static void openApplicationSettings(Activity activity, int requestId) {
        // Opens this app's details page, where the user changes permissions by hand.
        Intent appSettingsIntent = new Intent(
                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:" + activity.getPackageName()));
        // The settings screen returns no grant result, so the caller must call checkSelfPermission
        // again in onActivityResult for requestId.
        activity.startActivityForResult(appSettingsIntent, requestId);
    }

    /**
     * Доступ у вызывающего контекста к камере.
     *
     * @param activity вызывающий контекст
     * @param requestId идентификатор запроса прав, см. {@link PermissionRequestId}
     * @param infoMessage информационное сообщение если доступ еще не разрешен
     * @return true, если доступ к камере предоставлен, иначе false
     */
    public static boolean isCameraGrant(Activity activity, int requestId, String infoMessage) {
        // Проверка прав
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {

            // If not granted, this shows either the explanation alert or the system request, never
            // both. False is returned in both cases, so a new grant is reported only through
            // onRequestPermissionsResult.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity,
                    Manifest.permission.CAMERA)) {

                AlertUtil.show(activity, infoMessage, activity.getString(R.string.ok), activity.getString(R.string.information));
            } else {
                // Запрос прав на камеру
                ActivityCompat.requestPermissions(activity,
                        new String[]{Manifest.permission.CAMERA},
                        requestId);
            }
        }
        return false;
    }
}
