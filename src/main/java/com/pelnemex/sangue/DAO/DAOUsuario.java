/*
 * Reads and writes user rows in the local SQLite table tb_usu_usuario through the shared helper
 * held in Global.db. Two flags in each row drive most methods: usu_b_localUser marks the device's
 * own user and usu_b_logado marks the logged-in one, and Logout hands the logged flag back to the
 * local user. Inserts map a Usuario to ContentValues, while updates build SQL strings, binding
 * some values as parameters and concatenating others into the text. All public methods except
 * Listar and ListarPorIdWeb catch every exception, so failed writes return normally and
 * single-user reads return null.
 */
package com.pelnemex.sangue.DAO;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;

import com.pelnemex.sangue.Global.Global;
import com.pelnemex.sangue.Model.Usuario;

import java.util.ArrayList;
import java.util.List;

public class DAOUsuario {

    /**
     * Inserts a new row; usu_n_codigo is left out of the values so the table's autoincrement key
     * assigns it. The row id that insert returns is discarded.
     */
    public void Insert(Usuario user){
        try{
            SQLiteDatabase db = Global.db.getWritableDatabase();
            ContentValues cv = getContentValues(user);

            db.insert("tb_usu_usuario", null, cv);
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Sets the language code on every row flagged as local user; with no such row the update
     * changes nothing.
     */
    public void AtualizaLingUsuarioLocal(String idLinguagem){
        try{
            String sql = " update tb_usu_usuario set usu_lng_n_codigo = ? where usu_b_localUser = 1";
            SQLiteDatabase db = Global.db.getWritableDatabase();

            db.execSQL(sql, new Object[]{idLinguagem});
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    public void AlteraCidadeEstado(String idcidade, String idEstado, String idWeb){
        try{
            String sql = " update tb_usu_usuario set usu_est_n_codigo = ?, usu_cid_n_codigo = ? where usu_web_n_codigo = ?";
            SQLiteDatabase db = Global.db.getWritableDatabase();
            // Arguments are bound in placeholder order, so idEstado goes to usu_est_n_codigo and
            // idcidade to usu_cid_n_codigo, the reverse of the parameter order. Rows are matched
            // by the web code, not by the local key.
            db.execSQL(sql, new Object[]{idEstado, idcidade, idWeb});
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Same insert as Insert; the row only counts as the local user if the object's usu_b_localUser
     * value is 1, because GetUsuarioLocal and the local-user updates all filter on that value.
     */
    public void InserirLocaluser(Usuario localuser){
        try{
            SQLiteDatabase db = Global.db.getWritableDatabase();
            ContentValues cv = getContentValues(localuser);

            db.insert("tb_usu_usuario", null, cv);
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Only latitude and longitude are taken from localuser; the target row is chosen by the
     * local-user flag, not by any id in the object.
     */
    public void AlterarLocal(Usuario localuser){
        try{
            String sql = " update tb_usu_usuario set usu_c_latitude = ?, usu_c_longitude = ? where usu_b_localUser = 1";
            SQLiteDatabase db = Global.db.getWritableDatabase();

            db.execSQL(sql, new Object[]{localuser.getUsu_c_latitude(), localuser.getUsu_c_longitude()});
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Builds the SET list from the fields that are present: latitude and longitude are skipped
     * when null or empty and are bound as parameters, while state and city codes are skipped when
     * null or 0 and are written into the text. The row is chosen by the local key usu_n_codigo.
     */
    public void AtualizaLatLong(Usuario user){
        try{
            String sql = " update tb_usu_usuario set";
            List<Object> args = new ArrayList<>();
            // equals is called on the literal, so a null latitude gives false here instead of
            // throwing before the null check runs.
            if(!"".equals(user.getUsu_c_latitude()) && user.getUsu_c_latitude() != null) {
                sql += " usu_c_latitude = ?";
                args.add(user.getUsu_c_latitude());
            }

            if(!"".equals(user.getUsu_c_longitude()) && user.getUsu_c_longitude() != null) {
                sql += ", usu_c_longitude = ?";
                args.add(user.getUsu_c_longitude());
            }

            // For example, empty latitude, longitude "x" and state 3 build " set, usu_c_longitude
            // = ?, usu_est_n_codigo = 3" with args ["x"], and the replace below removes the comma
            // after set.
            if(user.getUsu_est_n_codigo() != null && user.getUsu_est_n_codigo() != 0) {
                sql += ", usu_est_n_codigo = " + user.getUsu_est_n_codigo();
            }
            if(user.getUsu_cid_n_codigo() != null && user.getUsu_cid_n_codigo() != 0) {
                sql += ", usu_cid_n_codigo = " + user.getUsu_cid_n_codigo();
            }

            // Without a latitude, the first column added starts with a comma
            sql = sql.replace(" set,", " set");
            sql += " where usu_n_codigo = " + user.getUsu_n_codigo();

            SQLiteDatabase db = Global.db.getWritableDatabase();

            // args holds only the latitude and longitude values, in the same order as the ?
            // markers in sql.
            db.execSQL(sql, args.toArray());
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Updates password, city, state and logged flag of the row with the given web code; only the
     * password is bound as a parameter, the other values are concatenated into the statement.
     */
    public void Alterar(Usuario usuario){
        try{
            String sql = " update tb_usu_usuario set usu_c_senha = ?, usu_cid_n_codigo = " + usuario.getUsu_cid_n_codigo()
                    + ", usu_est_n_codigo = " + usuario.getUsu_est_n_codigo() + ", usu_b_logado = " + usuario.getUsu_b_logado() + " where usu_web_n_codigo = " + usuario.getUsu_web_n_codigo();
            SQLiteDatabase db = Global.db.getWritableDatabase();

            db.execSQL(sql, new Object[]{usuario.getUsu_c_senha()});
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Returns a partial user with only latitude, longitude, local key and language code filled. If
     * several rows are flagged, the first one the cursor returns wins; if none is, get(0) throws
     * and the catch returns null.
     */
    public Usuario GetUsuarioLocal(){
        try{
            SQLiteDatabase db = Global.db.getReadableDatabase();
            Cursor cursor = db.rawQuery(" Select * from tb_usu_usuario where usu_b_localUser = 1 ", null);
            List<Usuario> usuarios = new ArrayList<>();

            while(cursor.moveToNext()){
                Usuario user = new Usuario();
                user.setUsu_c_latitude(cursor.getString(cursor.getColumnIndex("usu_c_latitude")));
                user.setUsu_c_longitude(cursor.getString(cursor.getColumnIndex("usu_c_longitude")));
                user.setUsu_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_n_codigo")));
                user.setUsu_lng_n_codigo(cursor.getString(cursor.getColumnIndex("usu_lng_n_codigo")));
                usuarios.add(user);
            }

            cursor.close();
            return  usuarios.get(0);
        }
        catch (Exception ex){
            ex.getMessage();
            return  null;
        }
    }

    /**
     * Same pattern for the row with usu_b_logado = 1, filling name, login, password, auth,
     * position, flag and codes but not city or state; returns null when no row is flagged.
     */
    public Usuario GetUsuarioLogado(){
        try{
            SQLiteDatabase db = Global.db.getReadableDatabase();
            Cursor cursor = db.rawQuery(" Select * from tb_usu_usuario where usu_b_logado = 1", null);
            List<Usuario> usuarios = new ArrayList<>();

            while(cursor.moveToNext()){
                Usuario user = new Usuario();
                user.setUsu_c_nome(cursor.getString(cursor.getColumnIndex("usu_c_nome")));
                user.setUsu_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_n_codigo")));
                user.setUsu_c_auth(cursor.getString(cursor.getColumnIndex("usu_c_auth")));
                user.setUsu_c_latitude(cursor.getString(cursor.getColumnIndex("usu_c_latitude")));
                user.setUsu_c_senha(cursor.getString(cursor.getColumnIndex("usu_c_senha")));
                user.setUsu_c_login(cursor.getString(cursor.getColumnIndex("usu_c_login")));
                user.setUsu_c_longitude(cursor.getString(cursor.getColumnIndex("usu_c_longitude")));
                user.setUsu_b_logado(cursor.getInt(cursor.getColumnIndex("usu_b_logado")));
                user.setUsu_web_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_web_n_codigo")));
                user.setUsu_lng_n_codigo(cursor.getString(cursor.getColumnIndex("usu_lng_n_codigo")));
                usuarios.add(user);
            }

            cursor.close();
            return  usuarios.get(0);
        }
        catch (Exception ex){
            ex.getMessage();
            return  null;
        }
    }

    /**
     * Clears the logged flag on every row without marking any other user as logged, unlike Logout.
     */
    public void RemoveUsuariosLogado(){
        try{
            SQLiteDatabase db = Global.db.getWritableDatabase();
            String sql = " update tb_usu_usuario set usu_b_logado = 0 ";

            db.execSQL(sql);
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    public void Logout(){
        try{
            SQLiteDatabase db = Global.db.getWritableDatabase();
            String sql = " update tb_usu_usuario set usu_b_logado = 0; ";

            // execSQL runs only one statement per call
            db.execSQL(sql);
            // Must run after the clear above; in the reverse order the clear would also reset the
            // local user just marked. Afterwards GetUsuarioLogado returns the local user's row.
            db.execSQL(" update tb_usu_usuario set usu_b_logado = 1 where usu_b_localUser = 1; ");
        }
        catch (Exception ex){
            ex.getMessage();
        }
    }

    /**
     * Maps every column except usu_n_codigo; shared by Insert and InserirLocaluser so both write
     * the same column set.
     */
    @NonNull
    private ContentValues getContentValues(Usuario user) {
        ContentValues cv = new ContentValues();
        cv.put("usu_c_auth", user.getUsu_c_auth());
        cv.put("usu_c_nome", user.getUsu_c_nome());
        cv.put("usu_c_login", user.getUsu_c_login());
        cv.put("usu_c_senha", user.getUsu_c_senha());
        cv.put("usu_c_longitude", user.getUsu_c_longitude());
        cv.put("usu_c_latitude", user.getUsu_c_latitude());
        cv.put("usu_b_logado", user.getUsu_b_logado());
        cv.put("usu_est_n_codigo", user.getUsu_est_n_codigo());
        cv.put("usu_cid_n_codigo", user.getUsu_cid_n_codigo());
        cv.put("usu_web_n_codigo", user.getUsu_web_n_codigo());
        cv.put("usu_b_localUser", user.getUsu_b_localUser());
        cv.put("usu_lng_n_codigo", user.getUsu_lng_n_codigo());
        return cv;
    }

    /**
     * A null id lists every row; otherwise the id is appended to the WHERE clause and matches the
     * primary key, giving zero or one row. Login and password are not read.
     */
    public List<Usuario> Listar(Integer id){
        String sql = " Select * from tb_usu_usuario ";
        if(id != null)
            sql += "where usu_n_codigo = " + id;

        SQLiteDatabase db = Global.db.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Usuario> usuarios = new ArrayList<>();

        while(cursor.moveToNext()){
            Usuario user = new Usuario();
            user.setUsu_c_nome(cursor.getString(cursor.getColumnIndex("usu_c_nome")));
            user.setUsu_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_n_codigo")));
            user.setUsu_c_auth(cursor.getString(cursor.getColumnIndex("usu_c_auth")));
            user.setUsu_c_latitude(cursor.getString(cursor.getColumnIndex("usu_c_latitude")));
            user.setUsu_c_longitude(cursor.getString(cursor.getColumnIndex("usu_c_longitude")));
            user.setUsu_b_logado(cursor.getInt(cursor.getColumnIndex("usu_b_logado")));
            user.setUsu_web_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_web_n_codigo")));
            user.setUsu_lng_n_codigo(cursor.getString(cursor.getColumnIndex("usu_lng_n_codigo")));
            // Cursor.getInt returns 0 for a NULL column, so rows stored without city or state come
            // back with code 0.
            user.setUsu_cid_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_cid_n_codigo")));
            user.setUsu_est_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_est_n_codigo")));
            usuarios.add(user);
        }

        cursor.close();
        return usuarios;
    }

    /**
     * Same as Listar but filters on usu_web_n_codigo, which the schema does not declare unique, so
     * several rows may come back; this variant also reads the login.
     */
    public List<Usuario> ListarPorIdWeb(Integer id){
        String sql = " Select * from tb_usu_usuario ";
        if(id != null)
            sql += "where usu_web_n_codigo = " + id;

        SQLiteDatabase db = Global.db.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, null);
        List<Usuario> usuarios = new ArrayList<>();

        while(cursor.moveToNext()){
            Usuario user = new Usuario();
            user.setUsu_c_nome(cursor.getString(cursor.getColumnIndex("usu_c_nome")));
            user.setUsu_c_login(cursor.getString(cursor.getColumnIndex("usu_c_login")));
            user.setUsu_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_n_codigo")));
            user.setUsu_c_auth(cursor.getString(cursor.getColumnIndex("usu_c_auth")));
            user.setUsu_c_latitude(cursor.getString(cursor.getColumnIndex("usu_c_latitude")));
            user.setUsu_c_longitude(cursor.getString(cursor.getColumnIndex("usu_c_longitude")));
            user.setUsu_b_logado(cursor.getInt(cursor.getColumnIndex("usu_b_logado")));
            user.setUsu_web_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_web_n_codigo")));
            user.setUsu_lng_n_codigo(cursor.getString(cursor.getColumnIndex("usu_lng_n_codigo")));
            user.setUsu_cid_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_cid_n_codigo")));
            user.setUsu_est_n_codigo(cursor.getInt(cursor.getColumnIndex("usu_est_n_codigo")));
            usuarios.add(user);
        }

        cursor.close();
        return usuarios;
    }

}
