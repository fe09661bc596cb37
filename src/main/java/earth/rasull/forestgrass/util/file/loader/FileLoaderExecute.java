/*
 * Performs a single HTTP GET or POST with HttpURLConnection and returns either the response body
 * or an error message in a FileLoaderResult. For POST, the list of alternating names and values
 * becomes a form body, with a random r parameter always appended. Any status other than 200 counts
 * as failure. The body is read line by line and joined without line breaks. Caught exceptions set
 * errorMessage instead of propagating.
 */
package earth.rasull.forestgrass.util.file.loader;

import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class FileLoaderExecute {

    private Context context;

    public FileLoaderExecute(Context context) {
        this.context = context;
    }

    /**
     * On success, fileContent is set and errorMessage stays null. Every failure path sets
     * errorMessage and leaves fileContent null, and FileLoader relies on that to choose its
     * callback.
     */
    public FileLoaderResult execute(String url, String method, List<String> postParams) {

        FileLoaderResult result = new FileLoaderResult();

        try {

            URL dataUrl = new URL(url);
            HttpURLConnection connection = ((HttpURLConnection) dataUrl.openConnection());

            if (connection == null) {
                Log.d("FileLoader", "Impossible to contact the server.");
                result.errorMessage = "Impossible to contact the server.";
                return result;
            }

            // Identity encoding asks the server not to compress the body, so the stream can be
            // read as plain text.
            connection.setRequestProperty("Accept-Encoding", "identity");
            connection.setUseCaches(false);

            // Any method other than the POST constant is sent as GET, and postParams is then
            // ignored.
            if (method == FileLoader.METHOD_POST) {

                connection.setDoOutput(true);
                String convertedParams = "";

                // postParams holds alternating names and values
                for (int i = 0; i < postParams.size(); i++) {
                    // Puts "&" before every pair except the first.
                    if (i > 0) {
                        convertedParams += "&";
                    }
                    // Only values are URL-encoded; names go in as given. Example: [app,
                    // affirmator, type, error] gives "app=affirmator&type=error".
                    convertedParams += postParams.get(i) + "=" + URLEncoder.encode(String.valueOf(postParams.get(i + 1)), "UTF-8");
                    // Combined with the loop's own increment, this moves i past the value to the
                    // next name.
                    i++;
                }

                // The random number runs from 0 to 10000000. With no pairs the body is just
                // "r=<number>"; otherwise "&r=<number>" is appended.
                convertedParams += ((convertedParams.length() > 0) ? "&" : "") + "r=" + String.valueOf(Math.round(Math.random() * 10000000));
                connection.setRequestMethod("POST");
                // Length is measured in bytes of the default charset, to match what writeBytes
                // sends for this ASCII text.
                connection.setRequestProperty("Content-Length", Integer.toString(convertedParams.getBytes().length));
                DataOutputStream dataOutputStream = new DataOutputStream(connection.getOutputStream());

                dataOutputStream.writeBytes(convertedParams);
                dataOutputStream.flush();
                // Closing the output stream finishes the request body; the request is sent before
                // getResponseCode is read.
                dataOutputStream.close();

            } else {
                connection.setRequestMethod("GET");
                // With GET, nothing is written, so connect is called explicitly; getResponseCode
                // would also connect implicitly.
                connection.connect();
            }

            // Only 200 passes, so other 2xx codes such as 204 are reported as bad responses.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                Log.d("FileLoader", "Bad server response : " + connection.getResponseMessage());
                result.errorMessage = "Bad server response : " + connection.getResponseMessage();
                connection.disconnect();
                return result;
            }

            connection.getContentLength();
            InputStream inputStream = connection.getInputStream();

            String fileContent = "";

            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

            String line;

            // Line breaks are lost: a body "a\nb" is returned as "ab".
            while ((line = bufferedReader.readLine()) != null) {
                fileContent += line;
            }

            inputStream.close();

            connection.disconnect();

            result.fileContent = fileContent;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A malformed URL fails before any connection is opened.
            result.errorMessage = e.getMessage();
        } catch (IOException e) {
            e.printStackTrace();
            // Some IOExceptions have a null message; toString then supplies at least the exception
            // class name.
            result.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        } catch (Exception e) {
            e.printStackTrace();
            result.errorMessage = e.getMessage() != null ? e.getMessage() : e.toString();
        }

        // Reached after success and after any caught exception, but not after the two early
        // returns.
        destroy();

        return result;
    }

    protected void destroy() {
        this.context = null;
    }

}
