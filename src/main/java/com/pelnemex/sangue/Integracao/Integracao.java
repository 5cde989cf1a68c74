/*
 * Connects JavaScript running in a WebView to the device: each @JavascriptInterface method can be
 * called from the page, and works through DAOUsuario for the local user table, through static
 * fields in Global for shared state, and through activities it starts for results. getLocation,
 * HabilitarGPS and UploadFile block the calling bridge thread in one-second sleep loops and return
 * only once Global.Location, Global.HabilitarGPS or Global.UrlDownload holds a new value.
 * SaveCredentials pulls the user record from the server at Global.UrlRoot, hashes its password
 * with EncryptUtils and stores it locally. LoginFacebook sends Facebook profile data back to the
 * server by navigating the WebView.
 */
package com.pelnemex.sangue.Integracao;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.pelnemex.sangue.DAO.DAOUsuario;
import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.Model.Usuario;
import com.pelnemex.sangue.Notificacao.AlarmReceiver;
import com.pelnemex.sangue.location.LocationUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Integracao {
    /**
     * Must be an Activity for most methods, which cast it to start activities or build
     * LocationUtils.
     */
    Context mContext;
    WebView webView;

    // Construtor que deve receber o contexto da tela
    public Integracao(Context c, WebView wv) {
        mContext = c;
        webView = wv;
    }

    // Função para pegar a localização do dispositivo, também utilizada para iniciar a pesquisa de localização através do gps
    // Parâmetros: codigoCidade - código usado na busca do usuário local
    //             flag - usada para ignorar a latitude e longitude já salvas
    @JavascriptInterface
    public String getLocation(String codigoCidade, String flag) throws InterruptedException {
        // Built before the user lookup, so the cast to Activity happens even when the method
        // returns early.
        LocationUtils location = new LocationUtils((Activity) mContext);
        // Defaults to 1 when codigoCidade is null, empty or "0"; any other non-numeric text makes
        // parseInt throw to the JavaScript caller.
        Integer IntCodigoCidade = 1;
        Boolean BoolFlag = false;
        if (codigoCidade != null && !codigoCidade.equals("") && !codigoCidade.equals("0"))
            IntCodigoCidade = Integer.parseInt(codigoCidade);
        // Boolean.parseBoolean yields true only for "true" in any letter case, so "1" or "yes"
        // keep the saved coordinates in use.
        if (flag != null)
            BoolFlag = Boolean.parseBoolean(flag);
        DAOUsuario daoUsuario = new DAOUsuario();
        List<Usuario> dados = daoUsuario.Listar(IntCodigoCidade);
        Usuario usuario = dados.isEmpty() ? null : dados.get(0);
        // With no matching user the method returns "a" instead of a JSON object, so the page must
        // check for that.
        if (usuario != null) {
            // Saved coordinates win only when both are non-empty and flag was not true; e.g. flag
            // "true" always forces a new GPS reading.
            if (usuario.getUsu_c_longitude() != null && !usuario.getUsu_c_longitude().equals("") && usuario.getUsu_c_latitude() != null && !usuario.getUsu_c_latitude().equals("") && !BoolFlag){
                return "{\"localizacao\":{\"codigoCidade\":\"" + usuario.getUsu_cid_n_codigo() + "\",\"codigoEstado\":\"" + usuario.getUsu_est_n_codigo() + "\",\"latitude\":\"" + usuario.getUsu_c_latitude() + "\",\"longitude\":\"" + usuario.getUsu_c_longitude() + "\"}}";
            }
            Global.Location = location.AtualizaLocalizacao(0,0);
            // Aguarda até que o GPS retorne uma localização
            while(Global.Location.size() == 0){
                Thread.sleep(1*1000L);
            }
            // City and state are reported as "0.0" because a GPS reading carries no city code;
            // index 0 is latitude and 1 is longitude.
            return "{\"localizacao\":{\"codigoCidade\":\"0.0\",\"codigoEstado\":\"0.0\",\"latitude\":\"" + Global.Location.get(0) + "\",\"longitude\":\"" + Global.Location.get(1) + "\"}}";
        }
        return "a";
    }

    // Função para retornar as informações do usuário
    // Parâmetros: codigoWeb - código web do usuário
    @JavascriptInterface
    public String getUserInfos(String codigoWeb) throws InterruptedException {
        // Defaults to 0 when codigoWeb is null, empty or "0", so the lookup then searches for web
        // code 0.
        Integer IntCodigoWeb = 0;
        if (codigoWeb != null && !codigoWeb.equals("") && !codigoWeb.equals("0"))
            IntCodigoWeb = Integer.parseInt(codigoWeb);
        DAOUsuario daoUsuario = new DAOUsuario();
        List<Usuario> dados = daoUsuario.ListarPorIdWeb(IntCodigoWeb);
        Usuario usuario = dados.isEmpty() ? null : dados.get(0);
        if (usuario != null) {
            // Values are concatenated as text, so each field reaches the page exactly as stored,
            // wrapped in quotes.
            return "{\"Usuario\":{" +
                            "\"usu_n_codigo\":\"" + usuario.getUsu_n_codigo() + "\"," +
                            "\"usu_web_n_codigo\":\"" + usuario.getUsu_web_n_codigo() + "\"," +
                            "\"usu_c_nome\":\"" + usuario.getUsu_c_nome() + "\"," +
                            "\"usu_c_login\":\"" + usuario.getUsu_c_login() + "\"," +
                            "\"usu_cid_n_codigo\":\"" + usuario.getUsu_cid_n_codigo() + "\"," +
                            "\"usu_est_n_codigo\":\"" + usuario.getUsu_est_n_codigo() + "\"," +
                            "\"usu_lng_n_codigo\":\"" + new Integer(usuario.getUsu_lng_n_codigo()).toString() + "\"," +
                            "\"usu_c_longitude\":\"" + (usuario.getUsu_c_longitude() == null || usuario.getUsu_c_longitude().equals("") ? "" : new Double(usuario.getUsu_c_longitude()).toString()) + "\"," +
                            "\"usu_c_latitude\":\"" + (usuario.getUsu_c_latitude() == null || usuario.getUsu_c_latitude().equals("") ? "" : new Double(usuario.getUsu_c_latitude()).toString()) + "\"" +
                        "}}";
        }
        // Returned when no local user has this web code.
        return "{\"erro\":{\"Mensagem\":\"404\"}}";
    }

    // Função utilizada para habilitar o gps do aparelho
    @JavascriptInterface
    public String HabilitarGPS() throws InterruptedException {
        // Cleared first so the loop below waits for a fresh value set after the location settings
        // screen (request code 19202) returns.
        Global.HabilitarGPS = "";
        Intent myIntent = new Intent( Settings.ACTION_LOCATION_SOURCE_SETTINGS );
        ((Activity) mContext).startActivityForResult( myIntent, 19202 );
        LocationUtils location = new LocationUtils((Activity) mContext);
        // Starts a location request while settings are open; the reply is read from
        // Global.Location only after the wait ends.
        Global.Location = location.AtualizaLocalizacao(0,0);
        while(Global.HabilitarGPS == ""){
            Thread.sleep(1 * 1000L);
        }
        return "{\"localizacao\":{\"codigoCidade\":\"0.0\",\"codigoEstado\":\"0.0\",\"latitude\":\"" + Global.Location.get(0) + "\",\"longitude\":\"" + Global.Location.get(1) + "\"}}";
    }

    // Função para mostrar uma mensagem via Toast
    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    // Função que executa uma chamada http
    private static String getUrlContents(String theUrl) {
        // Returns an empty string on any failure, or the lines read so far if reading fails
        // midway; every line is rebuilt ending in "\n".
        StringBuilder content = new StringBuilder();
        try {
            URL url = new URL(theUrl);
            URLConnection urlConnection = url.openConnection();
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = bufferedReader.readLine()) != null) {
                content.append(line + "\n");
            }
            bufferedReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return content.toString();
    }

    // Função utilizada para salvar as credenciais do usuário
    // Parâmetros: Manter - Se o usuário quer que o login seja automático
    //             codigoWeb - código web do usuário
    @JavascriptInterface
    public void SaveCredentials(String Manter, String codigoWeb) throws IOException {
        Log.v("USER ID", codigoWeb);
        Log.v("MANTER", Manter);
        try {
            // Every failure in the steps below, including a parse error or an empty reply, is
            // caught and logged and leaves the local table unchanged.
            String userinforesult = getUrlContents(Global.UrlRoot + "Home/GetUserInfos/?Cod=" + codigoWeb);
            userinforesult = userinforesult.replace("\\\"", "\"");
            // The reply is a quoted JSON string: after unescaping \" the first character (the
            // opening quote) is dropped, then the last, which is the newline getUrlContents
            // appends.
            userinforesult = userinforesult.substring(1);
            userinforesult = userinforesult.substring(0, userinforesult.length() - 1);
            JSONObject jsonObject = new JSONObject(userinforesult);
            Usuario usuario = new Usuario();
            DAOUsuario daoUsuario = new DAOUsuario();
            // Only the exact text "False" turns auto-login off; "false" or anything else stores 1.
            usuario.setUsu_b_logado((Manter.equals("False") ? 0 : 1));
            usuario.setUsu_c_nome(jsonObject.getString("usu_c_nome"));
            EncryptUtils encrypt = new EncryptUtils();
            // Hash uses a fresh random salt, so saving the same password twice stores different
            // "salt:hash" values.
            usuario.setUsu_c_senha(encrypt.Hash(jsonObject.getString("usu_c_senha")));
            usuario.setUsu_c_login(jsonObject.getString("usu_c_login"));
            usuario.setUsu_web_n_codigo(Integer.parseInt(codigoWeb));
            usuario.setUsu_cid_n_codigo(Integer.parseInt(jsonObject.getString("usu_cid_n_codigo")));
            usuario.setUsu_est_n_codigo(Integer.parseInt(jsonObject.getString("usu_est_n_codigo")));

            List<Usuario> Usuariodb = daoUsuario.ListarPorIdWeb(Integer.parseInt(codigoWeb));
            // Clears the logged-in flag of every user before this one is written, so at most this
            // user is left marked as logged in.
            daoUsuario.RemoveUsuariosLogado();
            if (Usuariodb.size() > 0){
                Log.v("Alterar", codigoWeb);
                daoUsuario.Alterar(usuario);
            }
            else{
                Log.v("Inserir", codigoWeb);
                // A new user inherits the language and coordinates already held by the local user
                // row.
                Usuario local = daoUsuario.GetUsuarioLocal();
                usuario.setUsu_lng_n_codigo(local.getUsu_lng_n_codigo());
                usuario.setUsu_c_latitude(local.getUsu_c_latitude());
                usuario.setUsu_c_longitude(local.getUsu_c_longitude());
                daoUsuario.Insert(usuario);
            }
            Intent i = new Intent(mContext,AlarmReceiver.class);
            // Starts AlarmReceiver as a service only after the user row is saved.
            mContext.startService(i);
        } catch (Exception e) {
            Log.v("Error",e.getMessage());
        }
    }

    // Função utilizada para remover as credenciais do usuário
    @JavascriptInterface
    public void Logout() throws IOException {
        try {
            DAOUsuario daoUsuario = new DAOUsuario();
            daoUsuario.Logout();
            // After logout the app language falls back to the language stored on the local user
            // row.
            Global.language = daoUsuario.GetUsuarioLocal().getUsu_lng_n_codigo();
        } catch (Exception e) {
            Log.v("Error",e.getMessage());
        }
    }

    // Função para salvar a localização do usuário
    // Parâmetros: lat: LatitudeUsuario
    //             lgn: LongitudeUsuario
    //             codigoEstado: Estado que o usuário selecionou
    //             codigoCidade: Cidade que o usuário selecionou
    //             codigoLng: código do usuário local (padrão 1)
    @JavascriptInterface
    public void SaveTempInfos(String lat, String lgn,String codigoEstado, String codigoCidade, String codigoLng) throws IOException {
        try {
            // codigoLng is stored as the user code, defaulting to 1 when null, empty or "0".
            Integer IntcodigoLng = 1;
            if (codigoLng != null && !codigoLng.equals("") && !codigoLng.equals("0"))
                IntcodigoLng = Integer.parseInt(codigoLng);
            Usuario usuario = new Usuario();
            DAOUsuario daoUsuario = new DAOUsuario();
            usuario.setUsu_c_latitude(lat);
            usuario.setUsu_n_codigo(IntcodigoLng);
            usuario.setUsu_c_longitude(lgn);
            // Non-numeric state or city text throws here, is swallowed below, and nothing is
            // saved.
            usuario.setUsu_est_n_codigo(new Integer(codigoEstado));
            usuario.setUsu_cid_n_codigo(new Integer(codigoCidade));
            daoUsuario.AtualizaLatLong(usuario);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Função para atualizar a língua do usuário quando ele mudar o idioma manualmente
    @JavascriptInterface
    public void AtualizaLingUsuarioLocal(String language) throws IOException {
        try {
            DAOUsuario daoUsuario = new DAOUsuario();
            daoUsuario.AtualizaLingUsuarioLocal(language);
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Função que irá efetuar o login via facebook
    @JavascriptInterface
    public void LoginFacebook() throws IOException {
        try {
            // Results arrive only through Global.callbackManager, so it must be set before this
            // call; each call registers a new callback on the shared LoginManager.
            LoginManager.getInstance().registerCallback(Global.callbackManager,
                    new FacebookCallback<LoginResult>() {
                        @Override
                        public void onSuccess(LoginResult loginResult) {
                            String userId = loginResult.getAccessToken().getUserId();
                            Profile profile = Profile.getCurrentProfile();
                            GraphRequest request = GraphRequest.newMeRequest(
                                    loginResult.getAccessToken(),
                                    new GraphRequest.GraphJSONObjectCallback() {
                                        @Override
                                        public void onCompleted(JSONObject object, GraphResponse response) {
                                            try {
                                                String name = object.getString("name");
                                                String email = object.getString("email");
                                                // The Facebook user id is sent to the server as the
                                                // password parameter.
                                                String senha = object.getString("id");
                                                // Each value is URL-encoded so spaces or accents in
                                                // the name cannot break the query; gender is always
                                                // sent as "U".
                                                webView.loadUrl(Global.UrlRoot + "Login/LoginFacebook/?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&senha=" + Uri.encode(senha) + "&gender=U");
                                                // The log line repeats the URL without the senha
                                                // parameter.
                                                Log.v("USER ID", Global.UrlRoot + "Login/LoginFacebook/?name=" + Uri.encode(name) + "&email=" + Uri.encode(email) + "&gender=U");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });

                            Bundle parameters = new Bundle();
                            // Without this fields list the Graph "me" request would not return
                            // email, and getString("email") would throw into the catch below.
                            parameters.putString("fields", "id,name,email,gender");
                            request.setParameters(parameters);
                            request.executeAsync();
                        }

                        @Override
                        public void onCancel() {
                            Toast.makeText(mContext, "cancel", Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onError(FacebookException exception) {
                            Toast.makeText(mContext, "error", Toast.LENGTH_SHORT).show();
                        }
                    });

            LoginManager.getInstance().logInWithReadPermissions(
                    (Activity) mContext,
                    Arrays.asList("public_profile", "email")
            );
        } catch (Exception e) {
            e.getMessage();
        }
    }

    // Função que retorna a chave do usuário
    @JavascriptInterface
    public String GetKey()
    {
        // Returns null if Global.Key was never assigned.
        return Global.Key;
    }

    // Função utilizada para selecionar um arquivo e aguardar a Url do upload
    @JavascriptInterface
    public String UploadFile(String filtro)  throws InterruptedException {
        // Both are cleared so a value from an earlier upload cannot end the wait early.
        Global.UrlDownload = "";
        Global.FilePathUplad = "";
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType(filtro);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        try {
            ((Activity) mContext).startActivityForResult(
                    Intent.createChooser(intent, "Select a File to Upload"),
                    Global.FILE_SELECT_CODE);
        } catch (ActivityNotFoundException ex) {
            // Nenhum seletor de arquivos disponível
            Global.UrlDownload = "error";
        }

        // Any non-empty value ends the wait, so the page receives either the upload URL or
        // "error".
        while(Global.UrlDownload.equals("")){
            Thread.sleep(1 * 1000L);
        }

        return Global.UrlDownload;
    }

    @JavascriptInterface
    public String Teste()
    {
        // Always returns this fixed string and touches no state.
        return "5.6";
    }
}
