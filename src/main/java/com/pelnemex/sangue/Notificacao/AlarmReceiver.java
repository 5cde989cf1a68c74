/*
 * Runs a started background service that, every five seconds, loads the current user from the
 * local database: the logged-in user, or else the local one. When that user's web code changes, it
 * moves a single Firebase value listener to `notification/<code>`. For each message there not yet
 * marked delivered, the listener posts a system notification and writes `entregue = 1` back so the
 * message is skipped later. The polling thread and the listener callback share `user`,
 * `CurrentListener` and `listener`. onDestroy stops the thread before removing the listener, then
 * broadcasts a restart action; onTaskRemoved sends the same broadcast.
 */
package com.pelnemex.sangue.Notificacao;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnemex.sangue.DAO.DAOUsuario;
import com.pelnemex.sangue.DBHelper.dbHelper;
import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.MainActivity;
import com.pelnemex.sangue.Model.Usuario;
import com.pelnemex.sangue.R;

import java.util.ArrayList;

public class AlarmReceiver extends Service {

    /**
     * Set to the service itself in onStartCommand; the thread and the callback use it for the
     * database helper, resources and notifications.
     */
    private Context context;
    /**
     * Written both by the polling loop and by onDataChange, which replaces it with a fresh read
     * each time it runs.
     */
    private Usuario user;
    private boolean Ativo = false;
    /**
     * The web code whose node the listener watches, or -1 for none. Accepted codes are above 0, so
     * -1 never matches one, and the first valid user always gets a listener.
     */
    private int CurrentListener=-1;
    /**
     * Kept so the one attached listener can be removed before another is attached, or when the
     * service ends.
     */
    private ValueEventListener listener;
    // The one polling thread of this service, ended by onDestroy.
    private Thread pollingThread;

    /**
     * Each child of this node is keyed by a user's web code and holds messages keyed by numeric
     * ids, each with an "entregue" field.
     */
    DatabaseReference mRootRef = FirebaseDatabase.getInstance().getReference().child("notification");

    public AlarmReceiver() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service; binding is not supported.
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("com.pelnemex.sangue","NotifyingDailyServiceOnCreate");
    }

    private String getLastEnabled() {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());

        // Returns "" when the key was never stored.
        return prefs.getString("LastEnabled", "");
    }

    private void setLastEnabled(String timeStamp) {
        SharedPreferences.Editor editor =
                PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext()).edit();

        editor.putString("LastEnabled", timeStamp);
        // commit writes synchronously on the calling thread, unlike apply.
        editor.commit();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // onStartCommand runs on every startService call, so this guard keeps a single polling
        // thread per service instance. START_STICKY asks the system to recreate the service after
        // it is killed.
        if (pollingThread != null)
            return Service.START_STICKY;
        Ativo=false;

        context=this;
        pollingThread = new Thread(
                new Runnable() {
                    @Override
                    public void run() {
                        // The loop ends when onDestroy interrupts the thread.
                        while(true) {
                            try {
                                // The sleep comes first, so the first check happens five seconds
                                // after start. An interrupt during the sleep, or one pending from
                                // before it, ends the thread here.
                                Thread.sleep(5000);
                            } catch (InterruptedException e) {
                                return;
                            }

                            if(Global.db==null){
                                // Creates the shared helper only when none exists, so later passes
                                // reuse it.
                                Global.db = new dbHelper(context);
                            }

                            DAOUsuario userdao = new DAOUsuario();
                            user = userdao.GetUsuarioLogado();
                            if(user==null)
                                user=userdao.GetUsuarioLocal();

                            // Only a user with a positive web code is watched. A null user, or one
                            // with code 0, falls to the else branch, which detaches the listener.
                            if (user != null && user.getUsu_web_n_codigo()>0) {
                                Log.i("while","User"+user.getUsu_web_n_codigo());
                                // Example: user 42 appears, so -1 becomes 42 and a listener goes
                                // on `notification/42`. Later passes see 42 equal 42 and do
                                // nothing. A switch to user 57 removes that listener and attaches
                                // one on `notification/57`.
                                if (CurrentListener!=user.getUsu_web_n_codigo()) {
                                    CurrentListener=user.getUsu_web_n_codigo();
                                    Ativo=true;
                                    // Removes the old listener first so the previous user's
                                    // messages stop arriving.
                                    if(listener!=null)
                                        mRootRef.removeEventListener(listener);
                                    // A value listener fires once with the node's current contents
                                    // and then again after each change, each time with the whole
                                    // node.
                                    listener = mRootRef.child(String.valueOf(user.getUsu_web_n_codigo())).addValueEventListener(new ValueEventListener() {


                                        @Override
                                        public void onDataChange(DataSnapshot dataSnapshot) {

                                            // Read the user again, because the logged-in user may
                                            // have changed since the listener was attached: then
                                            // these messages are another user's and are skipped.
                                            DAOUsuario userdao = new DAOUsuario();
                                            user = userdao.GetUsuarioLogado();
                                            if(user==null)
                                                user=userdao.GetUsuarioLocal();

                                            // The snapshot key is the node name, the web code as
                                            // text. A mismatch means the snapshot belongs to an
                                            // earlier user.
                                            if(user==null || user.getUsu_web_n_codigo()==0 || !String.valueOf(user.getUsu_web_n_codigo()).equals(dataSnapshot.getKey()))
                                                return;

                                            ArrayList<MessageNotification> listmsg = new ArrayList<>();

                                            for (DataSnapshot child : dataSnapshot.getChildren()) {
                                                MessageNotification msg = child.getValue(MessageNotification.class);
                                                // The message id comes from the child key, so a key
                                                // that is not an integer throws
                                                // NumberFormatException here.
                                                msg.setId(Integer.parseInt(child.getKey()));
                                                // Keeps only messages not yet marked delivered, that
                                                // is, where `entregue` is not 1.
                                                if(msg.getEntregue()!=1)
                                                    listmsg.add(msg);
                                            }

                                            // Read once per snapshot and shared by every
                                            // notification built below.
                                            final int color = ContextCompat.getColor(context, R.color.colorNotification);
                                            Resources res = context.getResources();
                                            int iconHeight = (int) res.getDimension(android.R.dimen.notification_large_icon_height);
                                            Bitmap icon = BitmapFactory.decodeResource(context.getResources(),
                                                    R.drawable.drop);

                                            int iconWidth = (int) res.getDimension(android.R.dimen.notification_large_icon_width);
                                            Float.parseFloat(String.valueOf(icon.getHeight()));
                                            Float.parseFloat((String.valueOf(iconHeight)));
                                            Float.parseFloat(String.valueOf(icon.getHeight()));
                                            Float.parseFloat((String.valueOf(iconWidth)));

                                            for (MessageNotification msg : listmsg) {
                                                NotificationCompat.Builder mBuilder =
                                                        new NotificationCompat.Builder(context)
                                                                .setContentTitle(String.valueOf(msg.getTitulo()))
                                                                .setSmallIcon(R.drawable.noticon, 0)
                                                                .setColor(color)
                                                                .setContentText(String.valueOf(msg.getMsg()))
                                                                .setStyle(new NotificationCompat.BigTextStyle()
                                                                        .bigText(msg.getMsg()));

                                                // Using the message id as the notification id means
                                                // re-posting the same message replaces its
                                                // notification instead of adding a second one.
                                                int mNotificationId = msg.getId();

                                                Intent resultIntent = new Intent(context, MainActivity.class);

                                                resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                                                // Request code 0 with FLAG_UPDATE_CURRENT gives
                                                // every notification the same PendingIntent, updated
                                                // in place, and each one opens MainActivity.
                                                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                                                mBuilder.setContentIntent(resultPendingIntent);
                                                // The notification is dismissed when tapped.
                                                mBuilder.setAutoCancel(true);

                                                // Gets an instance of the NotificationManager service
                                                NotificationManager mNotifyMgr =
                                                        (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                                                // Builds the notification and issues it.
                                                mNotifyMgr.notify(mNotificationId, mBuilder.build());
                                                // Marks the message delivered so later snapshots
                                                // skip it. This write changes the node itself, so
                                                // onDataChange runs again, but it then finds nothing
                                                // new to post.
                                                mRootRef.child(String.valueOf(user.getUsu_web_n_codigo())).child(String.valueOf(msg.getId())).child("entregue").setValue(1);
                                            }

                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });

                                    Log.i("Current",String.valueOf(CurrentListener));
                                }

                            }
                            else{
                                if(listener!=null)
                                    mRootRef.removeEventListener(listener);
                                // Reset so the next valid user gets a fresh listener, even if it
                                // is the same user as before.
                                CurrentListener=-1;
                            }
                        }

                    }
                });
        pollingThread.start();

        return Service.START_STICKY;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.i("EXIT", "ondestroy!");
        if (pollingThread != null) {
            // Interrupting and then joining waits for the loop to exit before the listener is
            // removed. This way the thread cannot attach a new listener after the removal below.
            pollingThread.interrupt();
            try {
                pollingThread.join();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        if(listener!=null)
            mRootRef.removeEventListener(listener);
        Intent broadcastIntent = new Intent("com.pelnemex.sangue.RetartService");
        // Announces the end of the service with the app's restart action.
        sendBroadcast(broadcastIntent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        // Runs when the app's task is removed from recents. The thread and the listener keep
        // running here; only the restart broadcast is sent.
        super.onTaskRemoved(rootIntent);
        Log.i("EXIT", "ondestroy!");
        Intent broadcastIntent = new Intent("com.pelnemex.sangue.RetartService");
        sendBroadcast(broadcastIntent);
    }



}
