/*
 * A service that only logs its lifecycle and counts live instances in a static field shared within
 * the process.
 */
package earth.rasull.forestgrass.affirmator.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class AffirmatorMessageService extends Service {

    /**
     * Incremented in onCreate and decremented in onDestroy, so it holds the number of instances
     * created but not yet destroyed.
     */
    private static int instancesAmount = 0;

    @Override
    public IBinder onBind(Intent intent) {

        Log.d("ERFAffirmator", "Аффирматор onBind instances: " + instancesAmount);

        // Returning null refuses binding.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instancesAmount++;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("ERFAffirmator", "AffirmatorMessageService onStartCommand");

        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        instancesAmount--;
        Log.d("ERFAffirmator", "AffirmatorMessageService destroyed instances: " + instancesAmount);
        super.onDestroy();
    }
}
