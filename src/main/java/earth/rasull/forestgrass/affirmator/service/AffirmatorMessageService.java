package earth.rasull.forestgrass.affirmator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * Started service that only logs its calls and does no work per start.
 */
public class AffirmatorMessageService extends Service {

    private static int AMOUNT_INSTANCES = 0;

    @Override
    public IBinder onBind(Intent intent) {

        Log.d("ERFAffirmator", "Аффирматор onBind instances: " + AMOUNT_INSTANCES);

        // Returning null means clients cannot bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        AMOUNT_INSTANCES++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ERFAffirmator", "AffirmatorMessageService onStartCommand");

        // Keeps the start mode of the base Service.
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        AMOUNT_INSTANCES--;
        Log.d("ERFAffirmator", "AffirmatorMessageService destroyed instances: " + AMOUNT_INSTANCES);
        super.onDestroy();
    }
}
