/*
 * Starts the app. onCreate opens the local database into Global.db, makes sure a local user row
 * exists, creates the Facebook callback manager, asks for GPS updates and reads the device's
 * ANDROID_ID into Global.Key. It then shows Global.UrlRoot in a JavaScript-enabled WebView and
 * starts the AlarmReceiver service. onActivityResult receives activities launched elsewhere: the
 * location settings screen (request 19202), the file picker (Global.FILE_SELECT_CODE), whose
 * chosen file is uploaded to Firebase Storage, and any other request, which goes to the Facebook
 * callback manager. Results go back only by setting Global fields (HabilitarGPS, UrlDownload,
 * FilePathUplad), which the page bridge's calls read.
 */
package com.pelnemex.sangue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.facebook.CallbackManager;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.pelnemex.sangue.DAO.DAOUsuario;
import com.pelnemex.sangue.DBHelper.dbHelper;
import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.Integracao.Integracao;
import com.pelnemex.sangue.Model.Usuario;
import com.pelnemex.sangue.Notificacao.AlarmReceiver;

import java.io.FileNotFoundException;

// Tela inicial: mostra o portal numa WebView com a integração "Android"
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assigned before anything else, since the DAO created next takes no database argument,
        // and the tests likewise set Global.db before building a DAO.
        Global.db = new dbHelper(this);

        // Na primeira execução cria o usuário local (linha 1 da tabela)
        DAOUsuario daoUsuario = new DAOUsuario();
        if (daoUsuario.GetUsuarioLocal() == null) {
            Usuario localuser = new Usuario();
            localuser.setUsu_b_localUser(1);
            localuser.setUsu_b_logado(1);
            localuser.setUsu_lng_n_codigo("1");
            daoUsuario.InserirLocaluser(localuser);
        }

        // Must exist before the page starts a Facebook sign-in, because onActivityResult forwards
        // unmatched request codes to it.
        Global.callbackManager = CallbackManager.Factory.create();
        Global.mlocManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // A minimum time of 0 and a minimum distance of 0 ask for every fix the GPS provider
        // produces. Each fix goes to the shared Global.mlocListener.
        Global.mlocManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, Global.mlocListener);
        // Later returned to the page by the bridge's GetKey; the test sets this value to
        // "device-key" and reads it back.
        Global.Key = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient set, link navigation stays inside this WebView instead of
        // being handed to a browser app.
        webView.setWebViewClient(new WebViewClient());
        // "Android" is the global object name the portal's scripts call. The bridge keeps this
        // activity and the WebView so it can start activities and load URLs.
        webView.addJavascriptInterface(new Integracao(this, webView), "Android");
        webView.loadUrl(Global.UrlRoot);
        setContentView(webView);

        // Runs on every onCreate, not only the first one.
        startService(new Intent(this, AlarmReceiver.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any return from the settings screen sets the flag, whatever the result code. The test
        // returns RESULT_CANCELED here, and the waiting HabilitarGPS call still answers.
        if (requestCode == 19202) {
            // Volta da tela de configurações aberta por HabilitarGPS
            Global.HabilitarGPS = "1";
        } else if (requestCode == Global.FILE_SELECT_CODE) {
            // Checked before data.getData(), because a cancelled picker may return null data.
            // "cancel" and "error" are the sentinel answers the waiting upload call passes to the
            // page.
            if (resultCode != RESULT_OK) {
                Global.UrlDownload = "cancel";
                return;
            }
            Uri uri = data.getData();
            Global.FilePathUplad = uri.getPath();
            try {
                FirebaseStorage.getInstance().getReference().child(uri.getLastPathSegment())
                        .putStream(getContentResolver().openInputStream(uri))
                        .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                            @Override
                            public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                                // Runs asynchronously after onActivityResult has returned. Until
                                // one of the two listeners fires, UrlDownload keeps its previous
                                // value.
                                Global.UrlDownload = taskSnapshot.getDownloadUrl().toString();
                            }
                        })
                        .addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(Exception e) {
                                Global.UrlDownload = "error";
                            }
                        });
            } catch (FileNotFoundException e) {
                // Thrown by openInputStream when the chosen file is gone, as in the test's
                // "apagado.txt" case.
                Global.UrlDownload = "error";
            }
        } else {
            // Facebook sign-in results arrive here. A request code the manager has no callback for
            // is dropped.
            Global.callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }
}
