package earth.rasull.forestgrass.affirmator.coverPack.coverPackLoader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;

import earth.rasull.forestgrass.affirmator.core.db.DBHelper;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPack;
import earth.rasull.forestgrass.affirmator.coverPack.data.CoverPackStateConst;
import earth.rasull.forestgrass.util.file.FileHelper;
import earth.rasull.forestgrass.util.zip.ZipUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Downloads a purchased pack as one zip, unpacks it into the pack folder as
 * landscape/cover_N.jpg and portrait/cover_N.jpg, and stores the folder and state of the pack.
 * The download runs on its own thread; the result is stored and reported on the main thread.
 */
public class CoverPackLoaderController {

    private static final String PACK_URL = "https://cover-host.example/images/affirmator/coverPack/";

    public void startLoadPack(final Context context, final DisplayMetrics displayMetrics, final String productId,
                              final int packId, String orderId, String title,
                              final ICoverPackLoaderControllerListener listener) {
        DBHelper db = new DBHelper(context);
        CoverPack coverPack = db.getCoverPackById(packId);
        db.close();
        final int imagesAmount = coverPack != null ? coverPack.getImagesAmount() : 0;
        final File packDir = CoverPackUtil.getPackDir(context, packId);
        final String url;
        try {
            url = PACK_URL + packId + ".zip?productId=" + URLEncoder.encode(productId, "UTF-8")
                    + "&orderId=" + URLEncoder.encode(orderId, "UTF-8")
                    + "&width=" + displayMetrics.widthPixels + "&height=" + displayMetrics.heightPixels;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        Log.d("ERFAffirmator", "load cover pack " + title);

        new Thread(new Runnable() {
            @Override
            public void run() {
                final int state = load(context, displayMetrics, url, packDir, imagesAmount);
                if (state != CoverPackStateConst.LOADED_SUCCESS) {
                    FileHelper.removeDirectory(packDir);
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        String message = CoverPackStateConst.getMessageByState(context, state);
                        DBHelper db = new DBHelper(context);
                        if (state == CoverPackStateConst.LOADED_SUCCESS) {
                            db.saveCoverPackDirPath(packId, productId, imagesAmount, packDir.getPath());
                        } else {
                            db.updateCoverPackState(packId, state, message);
                        }
                        db.close();
                        listener.onCoverPackLoaderResult(packId, state == CoverPackStateConst.LOADED_SUCCESS, message);
                    }
                });
            }
        }).start();
    }

    /**
     * A failed connection or an interrupted download is an internet error; a refused or
     * incomplete pack is an unknown error, or a disk error when the disk has no room left.
     */
    private int load(Context context, DisplayMetrics displayMetrics, String url, File packDir, int imagesAmount) {
        FileHelper.removeDirectory(packDir);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return CoverPackStateConst.LOAD_ERROR_UNKNOWN;
            }
            packDir.getParentFile().mkdirs();
            InputStream stream = connection.getInputStream();
            new ZipUtil().unzip(stream, packDir.getPath());
        } catch (IOException e) {
            Log.e("ERFAffirmator", e.toString());
            return CoverPackUtil.freeSpaceEnough(context, displayMetrics)
                    ? CoverPackStateConst.LOAD_ERROR_INTERNET_CONNECTION : CoverPackStateConst.NO_FREE_SPACE_ON_DISK;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }

        for (int i = 1; i <= imagesAmount; i++) {
            String name = "cover_" + i + ".jpg";
            if (new File(new File(packDir, "landscape"), name).length() == 0
                    || new File(new File(packDir, "portrait"), name).length() == 0) {
                return CoverPackUtil.freeSpaceEnough(context, displayMetrics)
                        ? CoverPackStateConst.LOAD_ERROR_UNKNOWN : CoverPackStateConst.NO_FREE_SPACE_ON_DISK;
            }
        }
        return imagesAmount > 0 ? CoverPackStateConst.LOADED_SUCCESS : CoverPackStateConst.LOAD_ERROR_UNKNOWN;
    }
}
