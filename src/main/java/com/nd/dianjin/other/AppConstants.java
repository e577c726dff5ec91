/*
 * Holds three shared status codes, each starting at -1, and the install and download states an app
 * can take.
 */
package com.nd.dianjin.other;

public class AppConstants {
    public static int statusCodeA = -1;
    public static int statusCodeB = -1;
    public static int statusCodeC = -1;
    
    public  static enum  AppInstallState{
        APP_NOT_INSTALLED,APP_INSTALLED,APP_CAN_UPDATE,APP_DOWNLOAD_PAUSE,APP_DOWNLOADING,APP_DOWNLOADED_NOT_INSTALL 
    }
    
}
