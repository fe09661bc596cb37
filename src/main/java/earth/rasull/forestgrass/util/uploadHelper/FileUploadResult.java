package earth.rasull.forestgrass.util.uploadHelper;

/**
 * Both fields start empty and can stay empty when the server reply has neither key.
 */
public class FileUploadResult {

    /** Описание ошибки или "". */
    public String errorMessage = "";

    /** Путь к файлу на сервере или "". */
    public String filePathOnServer = "";
}
