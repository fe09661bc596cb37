/*
 * Uploads one image file synchronously as a multipart POST and returns the outcome as a
 * FileUploadResult. upload resizes the file through ResizeBitmapUtil and streams it in chunks of
 * up to 1 MiB, reporting percent progress to the listener. It then reads the reply body with
 * convertStreamToString and parses it as JSON. Failures during the transfer are caught and
 * reported in errorMessage rather than thrown.
 */
package earth.rasull.forestgrass.util.uploadHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import earth.rasull.forestgrass.util.ResizeBitmapUtil;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Хелпер загрузки файла на сервер. После окончания загрузки слушатель сбрасывается и экземпляр не готов к следующей загрузке.
 *
 */
public class UploadFileHelper {

    private ProgressDialog progressDialog;
    /**
     * Receives onProgress calls during upload and is released when upload ends.
     */
    private IUploadFileListener listener;

    /**
     * Конструктор
     *
     * @param context  контекст
     * @param listener слушатель результата загрузки
     */
    public UploadFileHelper(final Context context, final IUploadFileListener listener) {
        this.listener = listener;

    }

    /**
     * Загрузка файла на сервер. Перед загрузкой изображение уменьшается до 500x500.
     *
     * @param serverPath     адрес сервера для загрузки
     * @param sourceFileUri  файл, содержимое которого загружаем
     * @return errorMessage описание ошибки или "" и путь к файлу на сервере или ""
     */
    public FileUploadResult upload(String serverPath, String sourceFileUri) {

        // Both fields start as "", so callers detect success by a non-empty filePathOnServer; a
        // reply with neither key leaves both empty.
        FileUploadResult result = new FileUploadResult();


        File file = new File(sourceFileUri);

        // The existence check below runs on the file returned by the resize, not on the original
        // path.
        file = ResizeBitmapUtil.resize(file, 500, 500);

        if (!file.isFile()) {
            result.errorMessage = "Source File not exist.";
            return result;
        }

        try {
            String pictureName = file.getName();

            FileInputStream fileInputStream = new FileInputStream(file);

            URL url = new URL(serverPath);

            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setUseCaches(false);

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("ENCTYPE", "multipart/form-data");
            // The boundary "*****" must match the delimiter lines written into the body: the
            // opening "--*****" and the closing "--*****--".
            connection.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + "*****");
            connection.setRequestProperty("erfPicture", pictureName);

            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            dos.writeBytes("--" + "*****" + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name='erfPicture';filename='" + pictureName + "'" + "\r\n");
            dos.writeBytes("\r\n");

            // create a buffer of maximum size
            int size = fileInputStream.available();
            // On a file stream, available() gives the bytes still unread, so the buffer is
            // min(file size, 1 MiB); a 200 KB file gets a 200 KB buffer.
            int bufferSize = Math.min(size, 1 * 1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int progress;
            // The loop stops when read returns 0 or -1. Once available() reaches 0, the next read
            // asks for 0 bytes and returns 0. An empty file never enters the loop.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);

                if (size != 0) {
                    // The 100L forces long math, so size times 100 cannot overflow int for files
                    // above about 21 MB. For example, a 2,500,000-byte file reports 41, then 83,
                    // then 100 after reads of 1,048,576, 1,048,576 and 402,848 bytes.
                    progress = (int) ((size - fileInputStream.available()) * 100L / size);

                    //загружка произошла
                    this.listener.onProgress(progress, size);
                }

                // Each later read asks for at most the remaining byte count, capped at 1 MiB,
                // which is the same cap used to size the buffer.
                bufferSize = fileInputStream.available();
                bufferSize = Math.min(bufferSize, 1 * 1024 * 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            }

            // send multipart form data necesssary after file data...

            fileInputStream.close();

            // The CRLF ends the file part, and the boundary followed by "--" marks the end of the
            // multipart body.
            dos.writeBytes("\r\n");
            dos.writeBytes("--" + "*****" + "--" + "\r\n");

            dos.flush();
            // The body is complete and closed before getResponseCode, which sends the request and
            // waits for the server's reply.
            dos.close();

            int serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();
            InputStream content = (InputStream) connection.getContent();

            String httpResponseString = convertStreamToString(content);

            Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);

            // A null body also counts as a failure and is reported with the status code, even when
            // the code is 200.
            if (serverResponseCode == 200 && httpResponseString != null) {
                JSONObject jObj;
                try {
                    jObj = new JSONObject(httpResponseString);

                    // "error" is checked first, so a reply carrying both keys is treated as a
                    // failure.
                    if (jObj.has("error")) {
                        result.errorMessage = jObj.getString("error");
                    } else if (jObj.has("path")) {
                        result.filePathOnServer = jObj.getString("path");
                    }

                } catch (JSONException e) {
                    // A body that is not valid JSON leaves both result fields as "".
                    e.printStackTrace();
                }

            } else
                result.errorMessage = "Failure load file on server. Server response code: " + serverResponseCode;

        } catch (MalformedURLException e) {
            // MalformedURLException is caught before the general Exception because it is a
            // subclass. Both build the same message; only the log tag differs.
            e.printStackTrace();
            result.errorMessage = "Failure load file on server. Cause: " + e.getMessage();
            Log.e("Upload file to server", "error: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();

            result.errorMessage = "Failure load file on server. Cause: " + e.getMessage();
            Log.e("Upload  Exception", "Exception : " + e.getMessage(), e);
        }

        // The listener is released on every path that reaches here, success or failure.
        this.listener = null;

        return result;
    }

    private String convertStreamToString(InputStream inputStream) {

        // A null stream yields null, which upload treats as a failed reply.
        if (inputStream == null) // Проверка на null
            return null;

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String currentLine;

        try {
            // readLine strips line breaks, so "\n" is appended back to each line; the returned
            // text therefore ends with a newline.
            while ((currentLine = bufferedReader.readLine()) != null) // Пока в буфере есть что прочитать
                stringBuilder.append(currentLine + "\n"); // Помещаем в строковый объект
        } catch (IOException e) {
            // An I/O error mid-read keeps the text read so far, and that partial text is returned.
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed here in every case, so callers cannot read it again.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString(); // Отдаем все что получилось
    }
}
