/*
 * Reacts to package-added and package-removed broadcasts and keeps the download list's install
 * state in step with them. On an install it records the package, finds the new app's launcher
 * activity and updates the matching download entry. If that entry is the one last downloaded from
 * the offer list, two chained web requests follow. The first is an install-complete request; its
 * success dispatches an activation request, and that request's success shows a reward toast,
 * reports the amount and launches the app. On a removal it drops the package and turns an
 * installed entry back into downloaded-not-installed. Outcomes go to the static listener, with
 * code 7 for a reward and 8 for each failure path that notifies it.
 */
package com.nd.dianjin.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.widget.Toast;

import com.nd.dianjin.DianJinPlatform;
import com.nd.dianjin.listener.AppActivatedListener;
import com.nd.dianjin.other.ActivationRequest;
import com.nd.dianjin.other.AppInfo;
import com.nd.dianjin.other.AppConstants.AppInstallState;
import com.nd.dianjin.other.AppUtil;
import com.nd.dianjin.other.DownloadController;
import com.nd.dianjin.other.DownloadListDataManager;
import com.nd.dianjin.other.ListenerRequest;
import com.nd.dianjin.other.Logger;
import com.nd.dianjin.other.NetworkUtils;
import com.nd.dianjin.other.OfferAppAdapter;
import com.nd.dianjin.other.TaskDispatcher;
import com.nd.dianjin.webservice.WebServiceListener;

import java.util.Iterator;
import java.util.List;

/**
 * 软件安装卸载的广播接收者，完成自动打开应用并奖励积分的功能
 * 
 */
public class PackageChangedBroadcastReceiver extends BroadcastReceiver {
    /**
     * Static, so a listener set once is seen by every receiver instance; it may be null, and each
     * callback checks it before use.
     */
    private static AppActivatedListener sListener;

    @Override
    public void onReceive( Context context, Intent intent ) {
        // The platform-wide context is filled only if nothing has set it yet, and the application
        // context is used rather than the receiver's own.
        if ( DianJinPlatform.sContext == null ) {
            DianJinPlatform.sContext = context.getApplicationContext();
        }
        // Every action other than ACTION_PACKAGE_ADDED takes the removal branch. The
        // scheme-specific part of a "package:com.example.app" URI is the bare package name
        // "com.example.app".
        if ( intent.getAction().equals( Intent.ACTION_PACKAGE_ADDED ) ) {
            AppUtil.addPackage( context, intent.getData()
                    .getSchemeSpecificPart() );
            runApplication( context, intent.getData()
                    .getSchemeSpecificPart() );
        }
        else {
            AppUtil.removePackage( context, intent.getData()
                    .getSchemeSpecificPart() );

            updateInstallState( intent.getData()
                    .getSchemeSpecificPart(),
                    AppInstallState.APP_DOWNLOADED_NOT_INSTALL );
        }
    }


    /**
     * 在应用卸载后更新安装状态
     */
    public void updateInstallState( String packageName, AppInstallState newstate ) {
        AppInfo appBean = DownloadListDataManager.getInstance().getDownloadBeanByPackageName( packageName );
        // Only entries currently marked installed are changed, so unknown packages and entries in
        // any other state are left as they are.
        if ( appBean != null && appBean.getAppInstallState() == AppInstallState.APP_INSTALLED ) {

            Logger.info( "AppBean",
                    "update--AppBean.hashcode=" + appBean.hashCode() + "---appBean.getAppInstallState()" + appBean.getAppInstallState() );
            appBean.setAppInstallState( newstate );
        }
    }


    /**
     * Sets the listener notified of app activation results.
     */
    public static void setListener( AppActivatedListener listener ) {
        sListener = listener;
    }


    /**
     * Scans launcher activities for the first one in the given package and stops there; if none
     * matches, nothing happens. Any exception is logged and swallowed, so a failure never escapes
     * the broadcast.
     */
    @SuppressWarnings( "unused" )
    public void runApplication( Context context, String packagename ) {
        Logger.debug( "PackagedChangedBroadcastReceiver", "runApplication执行--packagename=" +
                packagename + "----" );
        PackageManager packagemanager = context.getPackageManager();
        try {
            String activityname;
            Intent mainactivity = new Intent( "android.intent.action.MAIN", null );
            mainactivity.addCategory( "android.intent.category.LAUNCHER" );
            // Asks for every launcher activity on the device, not just this package's, and the
            // loop filters them by package name.
            List find = packagemanager.queryIntentActivities( mainactivity, 0 );
            Iterator itern = find.iterator();

            while ( itern.hasNext() ) {
                ResolveInfo ri = (ResolveInfo) itern.next();
                if ( packagename.equals( ri.activityInfo.applicationInfo.packageName ) ) {
                    // The activity name is kept so the reward path can later start this exact
                    // component.
                    activityname = ri.activityInfo.name;
                    // 检测状态
                    AppInfo appBean = DownloadListDataManager.getInstance().getDownloadBeanByPackageName( packagename );
                    if ( appBean != null ) {
                        // With a network and an entry still marked downloaded-not-installed, the
                        // entry and its downloaded file are removed and the list is saved. In
                        // every other case, including no network, the entry is only marked
                        // installed. The entry object is still used below even after removal.
                        if ( NetworkUtils.isNetworkAvailable( context )
                                && appBean.getAppInstallState() == AppInstallState.APP_DOWNLOADED_NOT_INSTALL ) {
                            // 如果有网络并且应用状态为已下载未安装，则删除下载bean和文件
                            DownloadListDataManager.getInstance().removeDownloadBean( appBean );
                            DownloadListDataManager.getInstance().save();
                            DownloadController.deleteDownloadFile( context, appBean.getDownloadUrl() );
                        }
                        else {
                            appBean.setAppInstallState( AppInstallState.APP_INSTALLED );
                        }

                        Logger.info( "AppBean", "runApplication--AppBean.hashcode=" + appBean.hashCode() + "---appBean.getAppInstallState()" + appBean.getAppInstallState() );
                        // A reward is only requested when this entry's id equals the id last
                        // downloaded from the offer adapter; installing any other listed app only
                        // updates its state.
                        if ( appBean.getId() == OfferAppAdapter.lastDownloadAppId ) {
                            earnMoney( context, packagename, activityname, appBean );
                        }
                    }
                    // Breaks after the first matching activity even when no download entry exists,
                    // so a package with several launcher activities uses the first one returned.
                    break;
                }
            }
        }
        catch ( Exception e ) {
            Logger.error( "PackagedChangedBroadcastReceiver", "自动打开失败" );
        }
    }


    /**
     * Wraps an InstallCompleteListener in a request and hands it to the dispatcher; the server's
     * answer arrives later in that listener's onResponse.
     */
    private void earnMoney( Context context, String packagename, String activityname, AppInfo appBean ) {
        Logger.info( "PackagedChangedBroadcastReceiver", "earnMMoney方法执行" );
        WebServiceListener webservicelistener = new InstallCompleteListener( context, packagename, activityname, appBean );
        ListenerRequest request = new ListenerRequest( webservicelistener );
        TaskDispatcher.dispatch( request );
    }

    /**
     * 安装成功后调用
     *
     */
    class InstallCompleteListener extends WebServiceListener {
        /**
         * Carries the install details forward so the activation step can update the same entry and
         * launch the same package and activity.
         */
        Context context;
        String packageName;
        String activityName;
        AppInfo appBean;


        public InstallCompleteListener( Context context, String packageName, String activityName, AppInfo appBean ) {
            this.context = context;
            this.packageName = packageName;
            this.activityName = activityName;
            this.appBean = appBean;
        }


        @Override public void onResponse( int responseCode, Object result ) {
            // The cast result is passed on, but handleResponse reads only the response code.
            Integer responseJson = (Integer) result;
            handleResponse( responseCode, responseJson );
        }


        public void handleResponse( int responseCode, Integer result ) {
            Logger.debug( "PackagedChangedBroadcastReceiver", "InstallCompleteListener#onResponse called,"
                    + "response code is:" + responseCode );
            // Code 0 moves on to the activation request. 3000 (already installed on this phone),
            // 3001 (network failure) and any other code each show a toast and report code 8 with
            // zero money.
            switch ( responseCode ) {
            case 0:
                EarnMoneyListener listener = new EarnMoneyListener( context, packageName, activityName, appBean );
                TaskDispatcher.dispatch( new ActivationRequest( listener ) );
                break;
            case 3000:
                Toast.makeText( context, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT ).show();
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;

            case 3001:
                Toast.makeText( context, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT ).show();
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;

            default:
                Toast.makeText( context, "应用激活失败", Toast.LENGTH_SHORT ).show();
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;

            }
        }
    }

    /**
     * 获取奖励回调
     *
     */
    class EarnMoneyListener extends WebServiceListener {

        String packageName;
        String activityName;
        AppInfo appBean;
        private Context context;


        public EarnMoneyListener( Context context, String packageName, String activityName, AppInfo appBean ) {
            this.context = context;
            this.packageName = packageName;
            this.activityName = activityName;
            this.appBean = appBean;
        }


        @Override public void onResponse( int responseCode, Object result ) {
            Integer responseJson = (Integer) result;
            handleResponse( responseCode, responseJson );
        }


        public void handleResponse( int responseCode, Integer result ) {
            Logger.debug( "PackagedChangedBroadcastReceiver", "EarnMoneyServiceListener#onResponse called,response code:" + responseCode );
            // On 0 it toasts, stores an activation time, reports code 7 with the entry's money and
            // launches the app. 4000 also stores the activation time but reports 8. 4001 and 4004
            // only toast and report 8. Any other code does nothing and does not notify the
            // listener.
            switch ( responseCode ) {
            case 0:
                Toast.makeText( context, "获取奖励成功", Toast.LENGTH_SHORT ).show();
                // The activation time is the package's last update time as returned by AppUtil,
                // not the time of this response.
                appBean.setActivationTime( AppUtil.getLastUpdateTime( context, packageName ) );
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 7, appBean.getMoney() );
                }
                // The installed app is opened only after a successful reward.
                launchActivity( context, packageName, activityName );
                break;
            case 4000:
                Toast.makeText( context, "本手机已安装过该应用，不再奖励！", Toast.LENGTH_SHORT ).show();
                appBean.setActivationTime( AppUtil.getLastUpdateTime( context, packageName ) );
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;

            case 4001:
                Toast.makeText( context, "由于网络原因，程序激活失败，请检查网络连接！", Toast.LENGTH_SHORT ).show();
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;

            case 4004:
                Toast.makeText( context, "该应用已下架，请刷新广告墙！", Toast.LENGTH_SHORT ).show();
                if ( sListener != null ) {
                    sListener.onAppActivatedResponse( 8, 0f );
                }
                break;
            default:
                break;

            }
        }
    }

    /**
     * Builds an explicit MAIN/LAUNCHER intent for the given component. FLAG_ACTIVITY_NEW_TASK is
     * needed because the context here is not necessarily an Activity, and starting an activity
     * from a non-activity context requires it.
     */
    private void launchActivity( Context context, String packagename, String activityname ) {
        Intent mainactivity = new Intent( "android.intent.action.MAIN", null );
        mainactivity.addCategory( "android.intent.category.LAUNCHER" );
        ComponentName componentName = new ComponentName( packagename, activityname );
        mainactivity.setComponent( componentName );
        mainactivity.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
        context.startActivity( mainactivity );
    }

}
