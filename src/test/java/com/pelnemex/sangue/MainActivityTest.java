/*
 * Robolectric tests that drive MainActivity and the Integracao object its WebView exposes as
 * "Android", calling bridge methods directly the way the page would. Before each test, a local
 * portal is served from src/test/resources/portal on a free port, Global.UrlRoot points at it,
 * ANDROID_ID is fixed and the activity is built. The WebView is then found as the only child of
 * the content view. Bridge calls that block until an activity result arrives run on a separate
 * looper thread. Meanwhile the test delivers the result through the shadow activity and collects
 * the answer with a timeout.
 */
package com.pelnemex.sangue;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.pelnemex.sangue.DAO.DAOUsuario;
import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.Integracao.Integracao;
import com.pelnemex.sangue.Notificacao.AlarmReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import portal.PortalServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Read once when the class loads, so stop() can restore the shared static after each test
     * rewrites it with that test's server port.
     */
    private static final String ORIGINAL_ROOT = Global.UrlRoot;

    private HttpServer portal;
    private MainActivity activity;
    private WebView webView;
    private Integracao bridge;
    private final DAOUsuario dao = new DAOUsuario();

    @Before
    public void start() throws Exception {
        // Port 0 lets the system pick a free port; the chosen port is read back from the server
        // address on the next line.
        portal = PortalServer.start(new File("src/test/resources/portal"), 0);
        Global.UrlRoot = "http://localhost:" + portal.getAddress().getPort() + "/";
        // Must happen before the activity is built, since onCreate copies ANDROID_ID into
        // Global.Key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-key");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // setContentView(webView) makes the WebView child 0 of android.R.id.content.
        webView = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        bridge = (Integracao) shadowOf(webView).getJavascriptInterface("Android");
    }

    @After
    public void stop() {
        // Stops with no delay. Restoring UrlRoot keeps the dead server's address out of later
        // tests in the same process.
        portal.stop(0);
        Global.UrlRoot = ORIGINAL_ROOT;
    }

    // The bridge's waiting methods run on the WebView's JavaBridge thread, which has a Looper.
    private static FutureTask<String> onBridgeThread(Callable<String> call) {
        FutureTask<String> task = new FutureTask<>(call);
        HandlerThread thread = new HandlerThread("JavaBridge");
        thread.start();
        // The call runs inside the new thread's looper rather than on the test thread, which stays
        // free to deliver activity results. The FutureTask carries the return value or exception
        // back to get().
        new Handler(thread.getLooper()).post(task);
        return task;
    }

    /**
     * Polls every 10 ms until the bridge, running on another thread, has called
     * startActivityForResult. There is no timeout here.
     */
    private Intent nextStartedActivity() throws InterruptedException {
        Intent started;
        while ((started = shadowOf(activity).getNextStartedActivity()) == null)
            Thread.sleep(10);
        return started;
    }

    @Test
    public void startShowsThePortalWithOneLocalUserAndStartsTheService() {
        assertEquals(Global.UrlRoot, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(bridge);
        // The first creation inserted the local user as row code 1.
        assertEquals(1, dao.GetUsuarioLocal().getUsu_n_codigo());
        assertEquals(AlarmReceiver.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());

        // A second activity creation must not add another local user; the row count stays 1.
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, dao.Listar(null).size());
    }

    @Test
    public void getLocationAnswersTheSavedLocationOrSearchesAgain() throws Exception {
        // Judging by the JSON below, the arguments fill latitude, longitude, state code and city
        // code. For example, ("-23.5", "-46.6", "35", "3550") comes back as latitude -23.5,
        // longitude -46.6, codigoEstado 35 and codigoCidade 3550.
        bridge.SaveTempInfos("-23.5", "-46.6", "35", "3550", "");

        assertEquals("{\"localizacao\":{\"codigoCidade\":\"3550\",\"codigoEstado\":\"35\",\"latitude\":\"-23.5\",\"longitude\":\"-46.6\"}}",
                bridge.getLocation("", "false"));
        // Other argument pairs give other answers: ("1", "true") gives a location of zeros, and
        // ("99", null) gives the bare string "a".
        assertEquals("{\"localizacao\":{\"codigoCidade\":\"0.0\",\"codigoEstado\":\"0.0\",\"latitude\":\"0.0\",\"longitude\":\"0.0\"}}",
                bridge.getLocation("1", "true"));
        assertEquals("a", bridge.getLocation("99", null));

        // An empty latitude still lets the longitude through; row 1 now holds "-46.7".
        bridge.SaveTempInfos("", "-46.7", "35", "3551", "");
        assertEquals("-46.7", dao.Listar(1).get(0).getUsu_c_longitude());
    }

    @Test
    public void atualizaLingUsuarioLocalStoresTheLanguage() throws Exception {
        bridge.AtualizaLingUsuarioLocal("2");

        assertEquals("2", dao.GetUsuarioLocal().getUsu_lng_n_codigo());
    }

    @Test
    public void getKeyAnswersTheAndroidId() {
        assertEquals("device-key", bridge.GetKey());
    }

    @Test
    public void showToastShowsTheText() {
        bridge.showToast("Obrigado!");

        assertEquals("Obrigado!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void testeAnswersTheVersion() {
        // The bridge's version string.
        assertEquals("5.6", bridge.Teste());
    }

    @Test
    public void habilitarGpsAnswersTheFixThatArrivesWhileItWaits() throws Exception {
        // Cleared first. The test then waits until Global.Location is set again before simulating
        // a fix, so the fix arrives while HabilitarGPS is still waiting.
        Global.Location = null;
        FutureTask<String> answer = onBridgeThread(() -> bridge.HabilitarGPS());
        Intent settings = nextStartedActivity();
        while (Global.Location == null)
            Thread.sleep(10);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-23.5);
        fix.setLongitude(-46.6);
        // Reaches the listener registered in onCreate; idling the main looper delivers it.
        shadowOf(Global.mlocManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        // Any result for the settings request sets the flag that releases the waiting call. The
        // answer then has the simulated coordinates, with "0.0" for city and state.
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);

        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.getAction());
        assertEquals("{\"localizacao\":{\"codigoCidade\":\"0.0\",\"codigoEstado\":\"0.0\",\"latitude\":\"-23.5\",\"longitude\":\"-46.6\"}}",
                answer.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void saveCredentialsStoresThePortalUserAndGetUserInfosAnswersIt() throws Exception {
        // Saved first, so the stored portal user carries this location and these city and state
        // codes.
        bridge.SaveTempInfos("-23.5", "-46.6", "35", "3550", "");

        // "False" stores user 7 but leaves no one logged in. "True" for the same code adds no
        // second row and logs user 7 in.
        bridge.SaveCredentials("False", "7");
        assertEquals(1, dao.ListarPorIdWeb(7).size());
        assertNull(dao.GetUsuarioLogado());

        bridge.SaveCredentials("True", "7");
        assertEquals(1, dao.ListarPorIdWeb(7).size());
        assertEquals(7, dao.GetUsuarioLogado().getUsu_web_n_codigo());
        // The stored password is not the plain text "segredo".
        assertNotEquals("segredo", dao.GetUsuarioLogado().getUsu_c_senha());
        // Local user 1 occupies code 1, so the portal user gets usu_n_codigo 2. The name and login
        // come from the portal's fixture answer.
        assertEquals("{\"Usuario\":{\"usu_n_codigo\":\"2\",\"usu_web_n_codigo\":\"7\",\"usu_c_nome\":\"Maria Silva\","
                        + "\"usu_c_login\":\"maria\",\"usu_cid_n_codigo\":\"3550\",\"usu_est_n_codigo\":\"35\","
                        + "\"usu_lng_n_codigo\":\"1\",\"usu_c_longitude\":\"-46.6\",\"usu_c_latitude\":\"-23.5\"}}",
                bridge.getUserInfos("7"));

        bridge.SaveCredentials("True", "8");
        assertEquals(2, dao.Listar(null).size());
        assertEquals("{\"erro\":{\"Mensagem\":\"404\"}}", bridge.getUserInfos("8"));

        // With the portal down, signing in a user that is already stored still succeeds.
        portal.stop(0);
        bridge.SaveCredentials("True", "7");
        assertEquals(7, dao.GetUsuarioLogado().getUsu_web_n_codigo());
    }

    @Test
    public void logoutSignsTheLocalUserInAgain() throws Exception {
        // The language is set on the local user before signing in. After Logout, local user 1 is
        // logged in again and Global.language takes "3" back from it.
        bridge.AtualizaLingUsuarioLocal("3");
        bridge.SaveCredentials("True", "7");
        // No location was saved in this test, so both coordinates are stored empty.
        assertTrue(bridge.getUserInfos("7").endsWith("\"usu_c_longitude\":\"\",\"usu_c_latitude\":\"\"}}"));

        bridge.Logout();

        assertEquals(1, dao.GetUsuarioLogado().getUsu_n_codigo());
        assertEquals("3", Global.language);
    }

    @Test
    public void loginFacebookLoadsThePortalLoginOrToastsACancelOrAnError() throws Exception {
        bridge.LoginFacebook();
        Intent account = new Intent().putExtra("id", "42").putExtra("name", "Ana Souza")
                .putExtra("email", "ana@example.org");
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_OK, account);
        // Idling is needed because the "me" request answers on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        // Name and email are URL-encoded (a space becomes %20, @ becomes %40), the account id is
        // sent as senha, and gender is U.
        assertEquals(Global.UrlRoot + "Login/LoginFacebook/?name=Ana%20Souza&email=ana%40example.org&senha=42&gender=U",
                shadowOf(webView).getLastLoadedUrl());

        // A successful sign-in whose account has no email still ends in an "error" toast.
        bridge.LoginFacebook();
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("id", "43").putExtra("name", "Sem Email"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("error", ShadowToast.getTextOfLatestToast());

        bridge.LoginFacebook();
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals("cancel", ShadowToast.getTextOfLatestToast());

        // Any result code other than OK or cancel counts as a sign-in error.
        bridge.LoginFacebook();
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_FIRST_USER, null);

        assertEquals("error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void uploadFileAnswersTheUrlOfTheChosenFileOrCancelOrError() throws Exception {
        File chosen = File.createTempFile("comprovante", ".txt");
        // The accented text makes the byte comparison below check that the UTF-8 content survives
        // the upload unchanged.
        Files.write(chosen.toPath(), "doação de 12/12".getBytes("UTF-8"));

        FutureTask<String> answer = onBridgeThread(() -> bridge.UploadFile("*/*"));
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(chosen)));
        // In these tests the answer is a file: URL, so the uploaded bytes can be read straight
        // back.
        String url = answer.get(5, TimeUnit.SECONDS);

        assertEquals("doação de 12/12", new String(Files.readAllBytes(Paths.get(URI.create(url))), "UTF-8"));

        answer = onBridgeThread(() -> bridge.UploadFile("*/*"));
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_CANCELED, null);

        assertEquals("cancel", answer.get(5, TimeUnit.SECONDS));

        answer = onBridgeThread(() -> bridge.UploadFile("*/*"));
        // Points at a file that does not exist, so opening the stream fails and the call answers
        // "error".
        shadowOf(activity).receiveResult(nextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File(chosen.getParent(), "apagado.txt"))));

        assertEquals("error", answer.get(5, TimeUnit.SECONDS));

        // With checkActivities on, starting an activity that no app resolves throws. The picker
        // cannot open, and UploadFile answers "error" without any result being delivered.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertEquals("error", onBridgeThread(() -> bridge.UploadFile("*/*")).get(5, TimeUnit.SECONDS));
    }
}
