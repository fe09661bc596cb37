/*
 * Runs the same multipart image upload as a single-use AsyncTask. doInBackground takes the server
 * URL and the file path, resizes and streams the file, and reads the JSON reply. The outcome
 * travels through the errorMessage and resultFilePathOnServer fields rather than the task's String
 * result. onPreExecute optionally shows a horizontal progress dialog that the background loop
 * updates. onPostExecute runs on the UI thread: it dismisses the dialog, calls one of the two
 * listener result methods and drops its references.
 */
package earth.rasull.forestgrass.util.uploadHelper;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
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
 * Отсылка файла на сервер.
 *
 */
public class UploadFileTask extends AsyncTask<String, Integer, String> {

    /**
     * Used only to build the progress dialog, and cleared in onPostExecute.
     */
    private Context context;

    /**
     * Диалог показа прогресса загрузки, или null.
     */
    private ProgressDialog progressDialog;

    /**
     * Null means no progress dialog is shown at all.
     */
    private String progressDialogMessage;

    /**
     * Слушатель результата загрузки.
     */
    private IUploadFileListener listener;

    /** Описание ошибки. */
    private String errorMessage;

    /** Путь к файлу на сервере или null. */
    private String resultFilePathOnServer;


    /**
     * Конструктор
     * @param context контекст запуска
     * @param listener слушатель результата загрузки.
     * @param progressDialogMessage текст c описанием процесса бегунка загрузки на сервер.
     */
    public UploadFileTask(final Context context, final IUploadFileListener listener, final String progressDialogMessage) {

        this.context = context;
        this.listener = listener;

        this.progressDialogMessage = progressDialogMessage;
    }


    @Override
    protected void onPreExecute() {

        // Without a message no dialog is created, so progressDialog stays null and the later steps
        // skip it.
        if (this.progressDialogMessage == null)
            return;

        /*настройка строки загрузки с показом видимости*/
        this.progressDialog = new ProgressDialog(this.context);
        this.progressDialog.setMessage(progressDialogMessage);
        this.progressDialog.setCancelable(false);
        // A max of 100 matches the percent value the upload loop passes to setProgress.
        this.progressDialog.setMax(100);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        try {
            // Failures while showing the dialog are swallowed, and the upload still runs; dismiss
            // in onPostExecute is guarded the same way.
            this.progressDialog.show();
        } catch (final Exception ignored) {

        }
    }


    @Override
    protected String doInBackground(String... params) {



        // execute must receive the server URL first and the source file path second.
        String serverPath = params[0];
        String sourceFileUri = params[1];


        File file = new File(sourceFileUri);

        // The existence check below runs on the file returned by the resize, not on the original
        // path.
        file = ResizeBitmapUtil.resize(file, 500, 500);

        // The message is preset so that a 200 reply lacking both keys, or a body that is not JSON,
        // still reaches the listener with a reason.
        this.errorMessage = "Failure load file on server. Cause unknown.";

        if (!file.isFile()) {
            this.errorMessage = "Source File not exist.";
            return null;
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
            // available() gives the bytes still unread, so the buffer is min(file size, 1 MiB);
            // for example, a 3 MB file gets a 1,048,576-byte buffer.
            int bufferSize = Math.min(size, 1 * 1024 * 1024);
            byte[] buffer = new byte[bufferSize];

            // read file and write it into form...
            int bytesRead = fileInputStream.read(buffer, 0, bufferSize);
            int progress;
            // The loop ends when read returns 0 or -1. Once nothing remains, the next read asks
            // for 0 bytes and returns 0. An empty file never enters the loop.
            while (bytesRead > 0) {
                dos.write(buffer, 0, bytesRead);

                // Progress is computed only when a dialog exists; a size of 0 skips the division.
                if (this.progressDialog != null && size != 0) {
                    // The 100L keeps size times 100 in long range. For example, a 2,500,000-byte
                    // file shows 41, then 83, then 100 after reads of 1,048,576, 1,048,576 and
                    // 402,848 bytes.
                    progress = (int) ((size - fileInputStream.available()) * 100L / size);

                    //загружка произошла
                    this.progressDialog.setProgress(progress);
                }

                // The read length is the remaining count capped at 1 MiB, the same cap that sized
                // the buffer.
                bufferSize = fileInputStream.available();
                bufferSize = Math.min(bufferSize, 1 * 1024 * 1024);
                bytesRead = fileInputStream.read(buffer, 0, bufferSize);

            }

            // send multipart form data necesssary after file data...

            dos.writeBytes("\r\n");
            // The CRLF and the boundary ending in "--" close the multipart body before the
            // response is requested.
            dos.writeBytes("--" + "*****" + "--" + "\r\n");

            // getResponseCode sends the request and waits for the reply; the streams are flushed
            // and closed only after the body is read below.
            int serverResponseCode = connection.getResponseCode();
            String serverResponseMessage = connection.getResponseMessage();
            InputStream content = (InputStream) connection.getContent();

            String httpResponseString = convertStreamToString(content);

            Log.i("uploadFile", "HTTP Response is : " + serverResponseMessage + ": " + serverResponseCode);

            // A null body falls to the else branch and is reported with the status code, even when
            // the code is 200.
            if (serverResponseCode == HttpURLConnection.HTTP_OK && httpResponseString != null) {
                JSONObject jObj;
                try {
                    jObj = new JSONObject(httpResponseString);

                    // "error" wins over "path", so a non-null resultFilePathOnServer implies the
                    // reply had no error key.
                    if (jObj.has("error")) {
                        this.errorMessage = jObj.getString("error");
                    } else if (jObj.has("path")) {
                        this.resultFilePathOnServer = jObj.getString("path");
                    }

                } catch (JSONException e) {
                    // An unparsable body leaves the preset "Cause unknown" message and a null
                    // path.
                    e.printStackTrace();
                }

            } else
                this.errorMessage = "Failure load file on server. Server response code: " + serverResponseCode;

            fileInputStream.close();
            dos.flush();
            dos.close();

        } catch (MalformedURLException e) {
            // MalformedURLException is caught before the general Exception because it is a
            // subclass. Both build the same message; only the log tag differs.
            e.printStackTrace();
            this.errorMessage = "Failure load file on server. Cause: " + e.getMessage();
            Log.e("Upload file to server", "error: " + e.getMessage(), e);
        } catch (Exception e) {
            e.printStackTrace();

            this.errorMessage = "Failure load file on server. Cause: " + e.getMessage();
            Log.e("Upload  Exception", "Exception : " + e.getMessage(), e);
        }

        // The return value is always null; onPostExecute reads the outcome from the fields
        // instead.
        return null;
    }

    private String convertStreamToString(InputStream inputStream) {

        // A null stream yields null, which doInBackground treats as a failed reply.
        if (inputStream == null) // Проверка на null
            return null;

        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
        StringBuilder stringBuilder = new StringBuilder();
        String currentLine;

        try {
            // readLine strips line breaks, so "\n" is appended back to each line, and the returned
            // text ends with a newline.
            while ((currentLine = bufferedReader.readLine()) != null) // Пока в буфере есть что прочитать
                stringBuilder.append(currentLine + "\n"); // Помещаем в строковый объект
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The stream is closed in every case, including after a read error, which returns
                // only the text read so far.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return stringBuilder.toString(); // Отдаем все что получилось
    }



    @Override
    protected void onPostExecute(String result) {

        // The dialog exists only if a message was given to the constructor.
        if (this.progressDialog != null)
            try {
                this.progressDialog.dismiss();
            } catch (final Exception ignored) {
            }

        // Success is decided only by a non-null server path, which doInBackground sets only when
        // the reply had "path" and no "error".
        if (this.resultFilePathOnServer != null)
            this.listener.onSuccessLoadImage(this.resultFilePathOnServer);
        else {
            // This fallback keeps onFailureLoadImage from receiving null.
            if (this.errorMessage == null)
                this.errorMessage = "Failure load file on server. Cause unknown.";
            this.listener.onFailureLoadImage(this.errorMessage);
        }

        // References are released after the single callback; an AsyncTask instance can be executed
        // only once, so this object's work is over.
        this.progressDialog = null;
        this.context = null;
        this.listener = null;
    }
}
