package earth.rasull.forestgrass.util.uploadHelper;

/**
 * UploadFileTask calls exactly one of the result methods, once, on the main thread after the
 * upload.
 */
public interface IUploadFileListener {


    /**
     * Результаты загрузки картинки.
     * @param filePathOnServer путь к файлу на сервере.
     */
    void onSuccessLoadImage(String filePathOnServer);

    /**
     * Результаты загрузки картинки.
     * @param errorMessage описание ошибки
     */
    void onFailureLoadImage(String errorMessage);


    /**
     * Ход загрузки.
     * @param progress процент загрузки
     * @param total размер файла в байтах
     */
    void onProgress(int progress, int total);
}
