/*
 * Serializable holder for one user record: numeric codes, name, login, password and auth text,
 * latitude and longitude, and three more codes, each field with a plain getter and setter. It has
 * no logic or validation, so any value set, including null, is returned unchanged. The
 * notification service reads `usu_web_n_codigo` from it to pick which remote node to watch.
 */
package com.pelnemex.sangue.Model;

import java.io.Serializable;

/**
 * Java serialization can write every field, since each is a String, int or Integer. With no
 * serialVersionUID declared, the runtime derives one from the class shape, so adding or changing a
 * field changes it.
 */
public class Usuario implements Serializable{


    /**
     * A primitive int, so a new instance holds 0 here until set.
     */
    private int usu_n_codigo;

    public int getUsu_n_codigo() {
        return usu_n_codigo;
    }

    public void setUsu_n_codigo(int usu_n_codigo) {
        this.usu_n_codigo = usu_n_codigo;
    }

    private String usu_c_auth;

    public String getUsu_c_auth() {
        return usu_c_auth;
    }

    public void setUsu_c_auth(String usu_c_auth) {
        this.usu_c_auth = usu_c_auth;
    }

    private String usu_c_nome;

    public String getUsu_c_nome() {
        return usu_c_nome;
    }

    public void setUsu_c_nome(String usu_c_nome) {
        this.usu_c_nome = usu_c_nome;
    }

    /**
     * Longitude and latitude are held as text, not as numbers.
     */
    private String usu_c_longitude;

    public String getUsu_c_longitude() {
        return usu_c_longitude;
    }

    public void setUsu_c_longitude(String usu_c_longitude) {
        this.usu_c_longitude = usu_c_longitude;
    }

    private String usu_c_latitude;

    public String getUsu_c_latitude() {
        return usu_c_latitude;
    }

    public void setUsu_c_latitude(String usu_c_latitude) {
        this.usu_c_latitude = usu_c_latitude;
    }

    /**
     * A boxed Integer, so it is null until set, unlike the int fields, which start at 0; callers
     * that unbox it must handle null. The same holds for the other Integer fields below.
     */
    private Integer usu_b_logado;

    public Integer getUsu_b_logado() {
        return usu_b_logado;
    }

    public void setUsu_b_logado(Integer usu_b_logado) {
        this.usu_b_logado = usu_b_logado;
    }

    private String usu_c_login;

    public String getUsu_c_login() {
        return usu_c_login;
    }

    public void setUsu_c_login(String usu_c_login) {
        this.usu_c_login = usu_c_login;
    }

    private String usu_c_senha;

    public String getUsu_c_senha() {
        return usu_c_senha;
    }

    public void setUsu_c_senha(String usu_c_senha) {
        this.usu_c_senha = usu_c_senha;
    }

    /**
     * Starts at 0. AlarmReceiver attaches a listener only when this is above 0, and uses its
     * decimal text as the child key under the "notification" node.
     */
    private int usu_web_n_codigo;

    public int getUsu_web_n_codigo() {
        return usu_web_n_codigo;
    }

    public void setUsu_web_n_codigo(int usu_web_n_codigo) {
        this.usu_web_n_codigo = usu_web_n_codigo;
    }

    private Integer usu_b_localUser;

    public Integer getUsu_b_localUser() {
        return usu_b_localUser;
    }

    public void setUsu_b_localUser(Integer usu_b_localUser) {
        this.usu_b_localUser = usu_b_localUser;
    }

    private Integer usu_cid_n_codigo;
    public Integer getUsu_cid_n_codigo() {return usu_cid_n_codigo;}
    public void setUsu_cid_n_codigo(Integer usu_cid_n_codigo) {this.usu_cid_n_codigo = usu_cid_n_codigo;}

    private Integer usu_est_n_codigo;
    public Integer getUsu_est_n_codigo() {return  usu_est_n_codigo;}
    public void setUsu_est_n_codigo(Integer usu_est_n_codigo) {this.usu_est_n_codigo = usu_est_n_codigo;}

    /**
     * Held as a String, unlike the other code fields, which are int or Integer.
     */
    private String usu_lng_n_codigo;
    public String getUsu_lng_n_codigo() {return usu_lng_n_codigo;}
    public void setUsu_lng_n_codigo(String usu_lng_n_codigo) {this.usu_lng_n_codigo = usu_lng_n_codigo;}
}
