package earth.rasull.forestgrass.util.permissionRequest;

/**
 * Идентификаторы прав-разрешений.
 */
public class PermissionRequestId {
    /**
     * 1. Код запроса права на чтение с внешней карты.
     */
    public final static int MY_PERMISSIONS_REQUEST_READ_EXTERNAL_STORAGE = 1;
    /**
     * 2. Код запроса права на использование камеры.
     */
    public final static int MY_PERMISSIONS_REQUEST_CAMERA = 2;
    /**
     * 3. Код запроса права на чтение звуковых файлов выбранных пользователем (пользовательский выбор).
     */
    public static final int READ_EXTERNAL_STORAGE_ALARM_SOUNDS = 3;

    /**
     * 4. Код запроса права POST_NOTIFICATIONS. Для показа уведомлений на android 13 и выше (API 33).
     */
    public static final int POST_NOTIFICATIONS = 4;
}
