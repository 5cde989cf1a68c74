package com.pelnemex.sangue.Notificacao;

/**
 * One message under notification/<web code>: filled from the Firebase child of the same field
 * names, with the child's key as its id.
 */
public class MessageNotification {

    private int id;
    private String titulo;
    private String msg;
    private int entregue;

    public MessageNotification() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitulo() {
        return titulo;
    }

    public String getMsg() {
        return msg;
    }

    public int getEntregue() {
        return entregue;
    }
}
