package com.nd.dianjin.jni;

import android.content.Context;
import android.view.Display;

import com.nd.dianjin.other.DisplayUtils;

public class JniUtils {

    static {
        try {
            System.loadLibrary( "DianJin-jni" );
        }
        catch ( Exception e ) {
            e.printStackTrace();
        }
    }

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

    public static native byte[] a();

    public static native byte[] a( Context context, byte[] param );

    public static native int b();

    public static native byte[] b( Context context, byte[] timestamp, byte[] nonce,
            byte[] param );

    public static native byte[] c();

    public static native byte[] d();

    public static native byte[] e();

    public static native byte[] f();

    public static native byte[] g();

    public static native int h();

    public static native int i();

}
