/*
 * Robolectric tests for the AlarmReceiver service, run against the single process-wide
 * FirebaseDatabase instance. Each test starts from a new dbHelper holding a local user and a
 * logged-in portal user with web code 7, and empties notification/7. The main test writes messages
 * under that node. It checks that each message with entregue 0 becomes a notification whose id is
 * the message key and is then marked entregue 1. It also checks that watching resumes after
 * sign-out and sign-in, that messages for code 7 are ignored once user 8 is signed in, and that
 * nothing is shown after the service is destroyed. The second test checks that the boot broadcast
 * and destroying the service each lead to a new start of the service.
 */
package com.pelnemex.sangue.Notificacao;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.pelnemex.sangue.DAO.DAOUsuario;
import com.pelnemex.sangue.DBHelper.dbHelper;
import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.Model.Usuario;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DAOUsuario dao = new DAOUsuario();
    /**
     * One path in a database object that lives for the whole process, so data written here
     * outlives a single test.
     */
    private final DatabaseReference messages =
            FirebaseDatabase.getInstance().getReference().child("notification").child("7");
    private ShadowNotificationManager notifications;

    @Before
    public void signIn() {
        Global.db = new dbHelper(app);
        Usuario local = new Usuario();
        local.setUsu_b_localUser(1);
        dao.InserirLocaluser(local);
        dao.Insert(signedIn(7));
        // Removes messages left by earlier tests, since getInstance always returns the same
        // database.
        messages.setValue(null);
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    private static Usuario signedIn(int webCode) {
        Usuario user = new Usuario();
        user.setUsu_web_n_codigo(webCode);
        user.setUsu_b_logado(1);
        return user;
    }

    /**
     * The key becomes the child's key, which the assertions use as the notification id; key "1" is
     * checked as notification 1.
     */
    private void message(String key, String titulo, int entregue) {
        Map<String, Object> msg = new HashMap<>();
        msg.put("titulo", titulo);
        msg.put("msg", "Texto de " + titulo);
        msg.put("entregue", entregue);
        messages.child(key).setValue(msg);
    }

    /**
     * Reads a value once. The listener's snapshot is posted to the main looper, idling runs it,
     * and the listener is removed before the value is returned. The one-element array lets the
     * anonymous class write the result.
     */
    private Object valueAt(DatabaseReference ref) {
        final Object[] value = new Object[1];
        ValueEventListener reader = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Object.class matches any stored value, so it comes back unchanged; the int 1
                // stays an Integer and equals the expected 1.
                value[0] = dataSnapshot.getValue(Object.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        };
        ref.addValueEventListener(reader);
        shadowOf(Looper.getMainLooper()).idle();
        ref.removeEventListener(reader);
        return value[0];
    }

    /**
     * Tries up to 150 rounds of idling plus a 100 ms sleep, about 15 seconds, giving background
     * work time to post the notification. Returns null if it never appears.
     */
    private Notification waitForNotification(int id) throws InterruptedException {
        for (int i = 0; i < 150 && notifications.getNotification(id) == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return notifications.getNotification(id);
    }

    @Test
    public void showsEachUndeliveredMessageOnceAndFollowsSignOutAndIn() throws Exception {
        message("1", "Campanha", 0);
        message("2", "Lida", 1);
        // Started twice; notifications.size() stays 1, and message "2" (entregue 1) is never
        // shown.
        ServiceController<AlarmReceiver> service = Robolectric.buildService(AlarmReceiver.class).create().startCommand(0, 1);
        service.startCommand(0, 2);

        Notification shown = waitForNotification(1);
        assertEquals("Campanha", shown.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Texto de Campanha", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The shown message has been marked as delivered in the database.
        assertEquals(1, valueAt(messages.child("1").child("entregue")));
        assertEquals(1, notifications.size());

        dao.Logout();
        // Gives the service seven seconds with no one logged in before user 7 is signed in again.
        Thread.sleep(7000);
        dao.RemoveUsuariosLogado();
        dao.Alterar(signedIn(7));
        message("3", "Nova", 0);

        assertEquals("Nova", waitForNotification(3).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        dao.RemoveUsuariosLogado();
        // With user 8 signed in, a message under code 7 must not be shown.
        dao.Insert(signedIn(8));
        message("5", "Outro", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(5));

        // Once the service is destroyed, new messages produce no notification.
        service.destroy();
        message("4", "Depois", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(notifications.getNotification(4));
    }

    @Test
    public void bootAndRestartBroadcastsStartTheService() {
        // The boot broadcast must lead to AlarmReceiver being started.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Cleared so the next check sees only the start that follows destroy.
        shadowOf(app).clearStartedServices();

        // Destroying a started service must lead to a new start of the same service.
        Robolectric.buildService(AlarmReceiver.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(AlarmReceiver.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
