/*
 * Provides crypto parameters and device identifiers as byte arrays or ints. These are the screen
 * size and package name, algorithm and transformation names, key and vector lengths, body
 * encryption through DesCipher, and an MD5 request signature. Most methods return fixed values;
 * only the two methods that take a Context do real work.
 */
package com.nd.dianjin.jni;

import android.content.Context;
import android.view.Display;

import com.nd.dianjin.other.DesCipher;
import com.nd.dianjin.other.DisplayUtils;

import java.security.MessageDigest;

/**
 * Stand-in for the native library DianJin-jni, which can't be had: its native methods are written here in Java,
 * with the same names, giving the ciphers, key sizes, body encryption and request signature that the stand-in
 * DianJin server (stubs/server/stubs/DianJinServer.java) expects.
 */
public class JniUtils {

    /**
     * Orders the two sides smaller first, so the string is the same in either orientation: a
     * 800x480 landscape display gives "480:800".
     */
    public static byte[] getScreenSizeBytes( Context context ) {
        Display display = DisplayUtils.getDisplay( context );
        int width = display.getWidth();
        int height = display.getHeight();
        if ( width > height ) {
            int temp = width;
            width = height;
            height = temp;
        }
        return ( width + ":" + height ).getBytes();
    }

    public static byte[] getPackageNameBytes( Context context ) {
        String packageName = context.getPackageName();
        if ( packageName == null || packageName.equals( "" ) ) {
            packageName = context.getPackageName();
        }
        return packageName.getBytes();
    }

    /** RSA公钥指数(十六进制) */
    public static byte[] a() {
        return "10001".getBytes();
    }

    /** 加密请求参数 */
    public static byte[] a( Context context, byte[] param ) {
        try {
            return DesCipher.encrypt( param );
        }
        catch ( Exception e ) {
            e.printStackTrace();
            return null;
        }
    }

    /** 公钥模数与指数的进制 */
    public static int b() {
        return 16;
    }

    /** 请求签名: MD5(时间戳 + 会话密钥 + 参数 + 包名) */
    public static byte[] b( Context context, byte[] timestamp, byte[] nonce,
            byte[] param ) {
        // The four parts are hashed in this exact order, and a different order would give a
        // different signature. Unlike the encryption method, failures here are rethrown as
        // IllegalStateException.
        try {
            MessageDigest md5 = MessageDigest.getInstance( "MD5" );
            md5.update( timestamp );
            md5.update( nonce );
            md5.update( param );
            md5.update( getPackageNameBytes( context ) );
            // The 16-byte digest becomes 32 lowercase hex characters, two per byte through "%02x".
            StringBuilder sign = new StringBuilder();
            for ( byte x : md5.digest() ) {
                sign.append( String.format( "%02x", x ) );
            }
            return sign.toString().getBytes();
        }
        catch ( Exception e ) {
            throw new IllegalStateException( e );
        }
    }

    /**
     * c() gives the RSA algorithm name and d() the full RSA transformation with ECB mode and
     * PKCS#1 padding.
     */
    public static byte[] c() {
        return "RSA".getBytes();
    }

    public static byte[] d() {
        return "RSA/ECB/PKCS1Padding".getBytes();
    }

    public static byte[] e() {
        return "0123456789abcdef".getBytes();
    }

    /**
     * DESede is triple DES; h() matches its 24-byte key and i() its 8-byte block, which is the IV
     * size for the CBC transformation in g().
     */
    public static byte[] f() {
        return "DESede".getBytes();
    }

    public static byte[] g() {
        return "DESede/CBC/PKCS5Padding".getBytes();
    }

    /** 密钥长度 */
    public static int h() {
        return 24;
    }

    /** 向量长度 */
    public static int i() {
        return 8;
    }

}
