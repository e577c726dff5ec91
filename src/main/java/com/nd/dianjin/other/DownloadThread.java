/*
 * Downloads one DownloadItem's URL into its filePath on its own thread. It connects directly or,
 * on a proxied network, through the default proxy host with an X-Online-Host header. It stores the
 * content length in task.totalSize, starts a ProgressUpdater, copies the stream to the file and
 * then sends message 2 to the handler. DownloadManager then judges success by comparing the file
 * size with totalSize. The finished field turns true once copying ends, whether it succeeded or
 * not.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.net.Proxy;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class DownloadThread extends Thread
{
    Context context;
    boolean finished=false;
    Handler handler;
    DownloadItem task;
    
    public DownloadThread(Context context, DownloadItem task, Handler handler){
        this.context=context;
        this.handler=handler;
        this.task=task;
    }

    @Override
    public void run()
    {
        super.run();
        // With a null URL nothing is downloaded and no status message is sent.
        if (task.url != null)
        {
            File file=new File(task.filePath);
            // An old file is deleted, otherwise an empty one is created; a createNewFile failure
            // is only printed, and FileOutputStream creates the file again when writing starts.
            if(file.exists()){
                file.delete();
            }else{
                try
                {
                    file.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            // 如果有代理，
            if (DisplayUtils.isProxyNetwork(context))
            {
                downloadViaProxy(task.url,file);
            }
            else
            {
                downloadDirect(task.url,file);
            }
        }
    }

    private void downloadDirect(String url,File file){
        URLConnection connection;
        try
        {
            connection = (new URL(url)).openConnection();
            // getContentLength returns -1 when the server sends no length, and that value goes
            // into totalSize as is.
            task.totalSize = connection.getContentLength();
            
           startProgressUpdates();
           writeToFile(connection,file);
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            // The complete message is sent in finally, so it also goes out after a malformed URL
            // or I/O error and the manager then reports failure.
            sendStatus(2);
        }
    }
    private void downloadViaProxy(String url,File file){
        URL imageURL;
        // strip the leading "http://"
        String path = url.substring(7);
        // 在线域名
        String onlineHost = path.substring(0, path.indexOf("/"));
        // 在线下载地址剩下的部分
        String sourceUrl = path.substring(path.indexOf("/"));
        String newUrlStr = "http://" + Proxy.getDefaultHost() + ":80" + sourceUrl;
        try
        {
            imageURL = new URL(newUrlStr);
            HttpURLConnection conn = (HttpURLConnection) imageURL.openConnection();
            // The original host travels in this header because the request line now names the
            // proxy instead.
            conn.setRequestProperty("X-Online-Host", onlineHost);
            task.totalSize = conn.getContentLength();
            
           startProgressUpdates();
           writeToFile(conn,file);
        }
        catch (MalformedURLException me)
        {
            me.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            sendStatus(2);
        }
    }

    /**
     * Copies the response in 2 KB chunks. On any exception the partial file is deleted, so the
     * completion size check sees a missing file and reports failure. Both streams are closed in
     * finally, and each close error is only printed.
     */
    private void writeToFile(URLConnection conn,File destFile){
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try
        {
            inputStream = conn.getInputStream();
            outputStream = new FileOutputStream(destFile);
            byte[] buffer = new byte[2 * 1024];
            int len;
            while((len=inputStream.read(buffer))!=-1){
                outputStream.write(buffer, 0, len);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            if(destFile.exists()){
                destFile.delete();
            }
        }
        finally
        {
            finished=true;
            if (outputStream != null)
            {
                try
                {
                    outputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if (inputStream != null)
            {
                try
                {
                    inputStream.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
     
        
    }
    /**
     * Runs only after totalSize has been set, so progress reports divide by the server's length.
     */
    private void startProgressUpdates(){
        new ProgressUpdater(this).start();
    }
    
    /**
     * The task goes in obj, so DownloadHandler always receives a non-null object from here; 1
     * means progress and 2 means complete.
     */
    final void sendStatus(int what){
        Message msg=handler.obtainMessage(what);
        msg.obj=task;
        handler.sendMessage(msg);
    }
}
