package com.pelnemex.sangue.Global;

import android.location.LocationListener;
import android.location.LocationManager;

import com.facebook.CallbackManager;
import com.pelnemex.sangue.DBHelper.dbHelper;
import com.pelnemex.sangue.LocationList;

import java.util.List;

public class Global {
    public  static String UrlRoot = "https://app.donation-portal.example/";
    public static List<Double> Location; // Localização do dispositivo
    public static String Key; // Chave usada na integração com o aplicativo
    public static dbHelper db; // Objeto usado para acessar o banco de dados do dispositivo
    public static int usu_n_codigo; // Código do usuário logado
    public static int FILE_SELECT_CODE = 9124; // Número usado para validar a seleção do UploadFile
    public static LocationManager mlocManager; // Objeto para acessar a localização GPS
    public static LocationListener mlocListener = new LocationList(); // Listener para acessar a localização GPS
    public static String[] FrasesLoading = new String[]{ // Frases que serão mostradas durante o Loading
            "Uma \u00fanica doa\u00e7\u00e3o pode salvar at\u00e9 4 vidas.",
            "Uma unidade de sangue total doado pode ser fracionada em concentrado de hem\u00e1cias, plasma, concentrado de plaquetas e crioprecipitado.",
            "Para o homem, ap\u00f3s uma doa\u00e7\u00e3o de 450 ml de sangue, o plasma \u00e9 reposto em 48 a 72 horas, os gl\u00f3bulos vermelhos em aproximadamente 4 semanas e o estoque de ferro em aproximadamente 8 semanas.",
            "Para a mulher, ap\u00f3s uma doa\u00e7\u00e3o de 450 ml de sangue, o plasma \u00e9 reposto em 48 a 72 horas, os gl\u00f3bulos vermelhos em aproximadamente 4 semanas e o estoque de ferro em aproximadamente 12 semanas.",
            "Todo sangue doado \u00e9 testado para seis doen\u00e7as infecciosas transmiss\u00edveis pelo sangue: Hepatite B, Hepatite C, HIV, HTLV, S\u00edfilis e doen\u00e7a de Chagas."
    };
    public static boolean Connection; // Variável que revela se existe conexão

    public static String UrlDownload = ""; // Url que será acessada quando o usuário selecionar o arquivo para upload
    public static String FilePathUplad = ""; // Caminho do arquivo que será feito o upload

    public static boolean LoadingActive = false; // Variável que informa se o loading está ativo
    public static double porcent = 0.00; // Porcentagem do Loading
    public static CallbackManager callbackManager = null;
    public static String language = "1";
    public static String HabilitarGPS = "";
}
