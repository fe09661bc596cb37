package earth.rasull.forestgrass.util.permissionRequest;

/**
 * Интерфейс для получения результата запроса прав.
 */
public interface IRequestPermissionListener {

    /**
     * Called with the request code that was passed when the permission was requested.
     */
    public void onRequestPermissionsResult(int requestCode);
}
