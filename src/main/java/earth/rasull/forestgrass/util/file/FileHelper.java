/*
 * Reads and writes text files in the app's private files directory and in an ERFAffirmator folder
 * on external storage, and can delete a directory tree. The private-storage methods go through the
 * Context passed in the constructor. They report failure by printing the stack trace and returning
 * false or an empty string; nothing is thrown to the caller. The external-storage methods only log
 * what they do. removeDirectory is static and needs no Context.
 */
package earth.rasull.forestgrass.util.file;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

public class FileHelper {

    /**
     * Used by every instance method except the external-storage ones and the stream reader. It is
     * cleared in finalize.
     */
    private Context context;

    public FileHelper(Context context) {
        this.context = context;
    }

    /**
     * Absolute path of the directory where write and read keep their files.
     */
    public String getAppPath() {
        return this.context.getFilesDir().getAbsolutePath();
    }

    /**
     * fname is a bare file name inside the private files directory. openFileOutput rejects names
     * that contain a path separator.
     */
    public Boolean write(String fname, String fcontent) {

        // MODE_PRIVATE replaces any existing file with the same name instead of appending.
        // try-with-resources closes the writer, which flushes the buffered text to the file.
        try (BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(this.context.openFileOutput(fname, Context.MODE_PRIVATE)))) {
            bw.write(fcontent);
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Reached only after one of the exceptions was caught; a file left partly written keeps
        // what was written.
        return false;
    }

    /**
     * Returns the file text with its line breaks removed, because readLine drops them: "a\nb\n"
     * comes back as "ab".
     */
    public String read(String fname) {
        String ret = "";
        try (BufferedReader inputReader = new BufferedReader(new InputStreamReader(this.context.openFileInput(fname)))) {
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                ret += inputString;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // A missing file and an empty file both give "", so the caller cannot tell them apart.
        return ret;
    }

    /**
     * The caller keeps ownership of inputStream: the reader is never closed here. Lines are joined
     * without separators, as in read.
     */
    public String readStream(InputStream inputStream) {
        String ret = "";
        try {
            BufferedReader inputReader = new BufferedReader(new InputStreamReader(inputStream));
            String inputString;
            while ((inputString = inputReader.readLine()) != null) {
                ret += inputString;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * fpath is resolved inside the ERFAffirmator folder. The file always receives the same fixed
     * text and is overwritten if it exists.
     */
    void writeFileSD(String fpath) {
        // проверяем доступность SD
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("ERFAffirmator", "SD-карта не доступна: " + Environment.getExternalStorageState());
            return;
        }
        // получаем путь к SD
        File sdPath = Environment.getExternalStorageDirectory();
        // добавляем свой каталог к пути
        sdPath = new File(sdPath.getAbsolutePath() + "/ERFAffirmator");
        // создаем каталог
        sdPath.mkdirs();
        // формируем объект File, который содержит путь к файлу
        File sdFile = new File(sdPath, fpath);
        // bw.close is skipped when write throws, so on that path the writer stays open.
        try {
            // открываем поток для записи
            BufferedWriter bw = new BufferedWriter(new FileWriter(sdFile));
            // пишем данные
            bw.write("Содержимое файла на SD");
            // закрываем поток
            bw.close();
            Log.d("ERFAffirmator", "Файл записан на SD: " + sdFile.getAbsolutePath());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs each line of the file instead of returning it. Unlike writeFileSD, it does not create
     * the folder, so a missing folder ends in FileNotFoundException.
     */
    void readFileSD(String fpath) {
        // проверяем доступность SD
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Log.d("ERFAffirmator", "sd_card_not_allowed" + Environment.getExternalStorageState());
            return;
        }
        // получаем путь к SD
        File sdPath = Environment.getExternalStorageDirectory();
        // добавляем свой каталог к пути
        sdPath = new File(sdPath.getAbsolutePath() + "/ERFAffirmator");
        // формируем объект File, который содержит путь к файлу
        File sdFile = new File(sdPath, fpath);

        // открываем поток для чтения
        try (BufferedReader br = new BufferedReader(new FileReader(sdFile))) {
            String str = "";
            // читаем содержимое
            while ((str = br.readLine()) != null) {
                Log.d("ERFAffirmator", str);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Drops the Context reference when the helper is collected.
     */
    @Override
    protected void finalize() throws Throwable {
        this.context = null;
        super.finalize();
    }

    /**
     * Deletes files depth first so that each directory is empty before its own delete. A File that
     * exists but is not a directory skips the loop and is deleted directly.
     */
    public static void removeDirectory(File dir) {

        if (dir.exists() && dir.isDirectory()) {
            for (File file : dir.listFiles()) {
                if (file.isDirectory()) {
                    removeDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        // delete results are not checked, so a file that cannot be removed leaves its parent
        // directory in place without any error.
        if (dir.exists()) {
            dir.delete();
        }
    }
}
