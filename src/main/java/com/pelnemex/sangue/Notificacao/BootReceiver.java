/*
 * Starts the AlarmReceiver service for any broadcast it receives. For the boot-completed action it
 * starts the service again with an explicit package. The service's single-thread guard makes that
 * second start return without a new thread.
 */
package com.pelnemex.sangue.Notificacao;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    private AlarmManager alarmMgr;
    private PendingIntent alarmIntent;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.w("boot_broadcast_poc", "starting service...");

        // Runs for every delivered action, before the action is checked.
        context.startService(new Intent(context, AlarmReceiver.class));
        // A boot action starts the service a second time; the service keeps one polling thread.
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.w("boot_broadcast_poc", "starting service...");

            Intent serviceIntent = new Intent(context, AlarmReceiver.class);
            serviceIntent.setPackage("com.pelnemex.sangue");
            context.startService(serviceIntent);

        }
    }
}
