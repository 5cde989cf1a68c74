package com.pelnemex.sangue.Integracao;

public class EncryptUtils {
}
