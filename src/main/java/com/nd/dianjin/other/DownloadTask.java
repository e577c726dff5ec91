/*
 * Downloads one URL into a file on disk over HTTP, resuming from whatever bytes the file already
 * holds by sending a Range request. download() runs on the background path through doInBackground
 * and runDownload. It reads the response headers to decide whether to stop with an error code,
 * empty the file or append to it, then copies the body in 8 KB chunks through ProgressFile, which
 * posts a byte count after each write. The volatile waiting and paused flags are shared with the
 * copy loop: setting either one, or any handleError call, ends the loop at its next chunk.
 * errorCode keeps the last outcome, and onTaskEvent hands it to the listener.
 */
package com.nd.dianjin.other;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.net.UnknownHostException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 下载任务
 * 
 */
public class DownloadTask extends TaskHost {
    private String url;
    private File file;
    private String path;
    private String name;

    /**
     * Bytes already on disk when the request is built; the Range header asks for everything after
     * them, and the value is reset to 0 when the server answers 200 with the whole file.
     */
    private long resumeOffset;
    /**
     * Full file size in bytes, taken from Content-Range or else from the entity length, which is
     * negative when unknown; progress percentages divide by it.
     */
    private long totalSize;
    private float progress;
    private DownloadListener listener;
    /**
     * Time of the last listener progress call in milliseconds, used to allow at most one call per
     * second.
     */
    private long lastUpdateTime;
    /**
     * Index into the message table of getErrorMessage; 0 means success, and any handleError call
     * overwrites it.
     */
    private int errorCode = 0;
    private Context context;
    
    public String getPath() {
        return path;
    }
    
    public String getName() {
        return name;
    }
    
    public String getUrl(){
        return url;
    }
    
    public DownloadTask(Context context, String url, String fileDir, String fileName, DownloadListener listener)
            throws MalformedURLException {
        this.url = url;
        this.name = fileName;
        this.listener = listener;
        // The file on disk is named from the URL by DownloadCommands.getApkFileName, not from
        // fileName, which is kept only for getName.
        final String mFileName = DownloadCommands.getApkFileName(url);
        file = new File(fileDir, mFileName);
        path = file.getAbsolutePath();
        this.context = context;
    }

    /**
     * 下载是否是等待状态
     */
    private volatile boolean waiting = false;

    /**
     * 下载是否是暂停状态
     */
    private volatile boolean paused = false;
    
    /**
     * wait task.
     * 
     * @return does it is waiting.
     */
    public boolean isWaiting() {
        return waiting;
    }
    
    public void setWaiting(boolean waiting) {
        this.waiting = waiting;
    }

    public float getProgress() {
        // Any value outside 0..100 is reset to 0 and stored, so a progress of 150 reads as 0 from
        // then on.
        progress = (progress < 0 || progress > 100 ) ? 0 : progress;
        return progress;
    }
    
    public void setProgress(float aProgress) {
        progress = aProgress;
    }

    public long getTotalSize() {
        return totalSize;
    }
    
    public void pause() {
        paused = true;
    }
    
    /**
     * Any code below 0 or above 8, such as -1 or 12, is mapped to index 8, the unknown-error text;
     * the context argument is not read.
     */
    public static String getErrorMessage(Context context, int code) {
        String[] errorMsg = { "成功", "手机内存不足", "网络不可用", "网络异常", "文件已存在", "服务网络异常", "连接超时", "下载失败",
                "未知错误" };
        code = ((code < 0) || (code >= errorMsg.length))?8:code;
        return errorMsg[code];
    }

    @Override
    public Object doInBackground(Object... params) {
        return runDownload(params);
    }
    
    @Override
    public void onBeforeRun() {
        if (this.listener != null) {
            this.listener.onPrepared(DownloadTask.this);
        }

    }

    /**
     * Any exception escaping download() is recorded as code 3 with a result of -1; whenever the
     * result is -1, errorCode rather than the byte count describes the outcome.
     */
    public Long runDownload(Object... params) {
        long totalRead;
        try {
            // TotalRead = -1 : 读取文件异常退出，不关心结果 文件已存在同样不关心结果
            totalRead = download();
        } catch (Exception e) {
            e.printStackTrace();
            errorCode = 3;
            totalRead = -1;
        }

        return totalRead;
    }

    /**
     * Two array shapes are handled: with more than one element, a second entry of -1 reports code
     * 3 to the listener; with one element, it is the byte count written in this run.
     */
    @Override
    public void onProgressUpdate(Object... progress) {
        this.progress = (this.progress > 100 || this.progress < 0 ) ? 0 : this.progress;

        if (progress.length > 1 ) {
            if (((Long) progress[1]) == -1 && this.listener != null) {
                listener.onFinished(DownloadTask.this, 3);
            }
        } else {
            // Percent of the whole file, counting bytes saved before this run: with resumeOffset
            // 1000, 2000 new bytes and totalSize 5000, (3000 * 100) / 5000 gives 60.
            float now = (float) ((resumeOffset + ((Integer) progress[0]).intValue()) * 100) / totalSize;
            long curTime = System.currentTimeMillis();
            
            // Listener calls are limited to one per second; a count arriving inside that window
            // leaves the stored progress unchanged.
            if ((curTime - lastUpdateTime) > 1000) {
                this.progress = now;
                lastUpdateTime = curTime;
                errorCode = 0;
                if (this.listener != null) {
                    this.listener.onProgress(DownloadTask.this);
                }
            }
        }
    }

    @Override
    public void onTaskEvent(Object result, String errorMessage) {
        // A paused task stays silent; otherwise the listener gets the errorCode left by
        // download(), which is 0 after a clean finish.
        if (!paused && this.listener != null) {
            this.listener.onFinished(DownloadTask.this, errorCode);
        }
    }
    
    private long download() {
        DefaultHttpClient client = null;
        InputStream inputStream = null;
        BufferedInputStream bufferStream = null;
        RandomAccessFile file = null;
        int read = 0;
        try {
            // resume
            resumeOffset = 0;
            // A 1000-byte partial file makes the Range header below "bytes=1000-"; a missing file
            // asks from byte 0.
            if (this.file.exists()) {
                resumeOffset = this.file.length();
            }
            
            // create http client
            client = createHttpClient();
            
            // create http get
            HttpGet httpget = new HttpGet(url);
            httpget.addHeader("Range", "bytes=" + resumeOffset + "-");

            // before file transfer get content size
            int statusCode = -1;
            
            HttpResponse response = null;
            response = client.execute(httpget);// 发起网络访问，获取应答，包括状态信息和页面正文

            try {
                Header[] headers = response.getHeaders("Content-Range");
                if (headers != null && headers.length > 0) {
                    String fileSizeInfo = headers[0].getValue();
                    // Content-Range looks like "bytes 1000-4999/5000"; the text after the last
                    // slash, 5000, is the full file size, not the length of this response.
                    totalSize = Integer.parseInt(fileSizeInfo.substring(fileSizeInfo.lastIndexOf("/") + 1));
                    Logger.info("DownloadTask", "download,Content-Range:" + fileSizeInfo);
                } else {
                    // Without Content-Range, the entity length is used.
                    totalSize = response.getEntity().getContentLength();
                }
                
                statusCode = response.getStatusLine().getStatusCode();
                Logger.info("DownloadTask", "download,total size:" + totalSize + " ;statusCode=" + statusCode);
            } catch (Exception e) {
                // given up.
                handleError(e, 3, client);
                return -1;
            }
            
            // A 416 (range not satisfiable) with no known size means the requested offset lies at
            // or past the end, which is treated as an already complete file.
            boolean isFileOverRange = (statusCode == 416 && totalSize == -1);
            
            // This check comes before the status check, so a complete file that draws a 416
            // reports code 4 (file exists) rather than 5. For example, a 5000-byte file with
            // totalSize 5000 stops here.
            if ((this.file.exists()) && (totalSize <= resumeOffset || isFileOverRange)) {
                // file already exists
                stopDownload(4, client);
                if (isFileOverRange) {
                    Logger.info("DownloadTask", "isFileOverRange");
                }
                return -1;
            }

            if (statusCode != 200 && statusCode != 206) {
                // the server has no such file or failed: its answer is not the file
                stopDownload(5, client);
                return -1;
            }

            // An unknown size (negative) always passes this check.
            if (totalSize > getAvailableStorage()) {
                // not enough storage
                stopDownload(1, client);
                return -1;
            }

            // A server that ignores the range sends the whole file (200): it replaces the part already saved.
            if (statusCode == 200) {
                resumeOffset = 0;
            }

            // Create file object.
            file = new ProgressFile(this.file);
            // On a 206 this keeps the saved prefix; on a 200 it empties the file. copyStream then
            // seeks to the end and appends at the right offset.
            file.setLength(resumeOffset);

            // Report the total size.
            postMessage(new Object[] { 0, totalSize });

            inputStream = response.getEntity().getContent();
            bufferStream = new BufferedInputStream(inputStream, 8192);

            // Transfer data.
            read = copyStream(bufferStream, file);

            // Success when the saved and copied bytes add up to the total, e.g. 1000 + 4000 ==
            // 5000, or when the total is unknown.
            if (resumeOffset + read == totalSize || totalSize == -1)
                return read;

            // A copy that stopped because the task was paused or set waiting, including by
            // handleError, returns quietly; only an unexplained short read is recorded as code 2.
            if (!waiting && !paused)
                stopDownload(2, client);
            return read;

        } catch (FileNotFoundException e) {
            handleError(e, 3, client);
        } catch (UnknownHostException e) {
            handleError(e, 5, client);
        } catch (ConnectTimeoutException e) {
            handleError(e, 6, client);
            e.printStackTrace();
        } catch (IOException e) {
            handleError(e, 2, client);
        } finally {
            // The connection manager is shut down here even when handleError already did so.
            if (client != null && client instanceof DefaultHttpClient) {
                client.getConnectionManager().shutdown();
            }
            try {
                if (file != null) {
                    file.close();
                }
                if (bufferStream != null) {
                    bufferStream.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Reached only after a caught exception; read is still 0 here, because every path after
        // copyStream returns earlier.
        return read;
    }
    /**
     * Report download progress.
     */
    final class ProgressFile extends RandomAccessFile {
        /**
         * Bytes written through this object in the current run, not counting resumeOffset; each
         * write posts the running total as a one-element array.
         */
        private volatile int bytesWritten = 0;

        public ProgressFile(File file) throws FileNotFoundException {
            super(file, "rw");
        }

        @Override
        public void write(byte[] buffer, int offset, int count) throws IOException {
            super.write(buffer, offset, count);
            bytesWritten += count;
            postMessage(new Object[] { bytesWritten });
        }

    }

    /**
     * Large data transmission from input to output.
     * 
     * @param in
     *            data stream.
     * @param out
     *            data destination.
     * @return read data size.
     */
    private int copyStream(BufferedInputStream in, RandomAccessFile out) {
        // Returns the bytes copied in this run. waiting and paused are checked before each read,
        // so a stop request takes effect within one chunk. Any exception is recorded as code 2
        // through reportError, which also sets waiting.
        int read = 0;
        int size = 0;
        final int BUFFER_LEN = 8192;
        byte[] buf = new byte[BUFFER_LEN];

        // After the setLength call in download(), the file length equals resumeOffset, so new
        // bytes follow the saved prefix.
        try {
            //from the end of file to read data
            out.seek(out.length());
            while (true) {
                
                if (waiting || paused) {
                    // Task has been stopped; the file has not been downloaded completely.
                    return size;
                }
                
                read = in.read(buf, 0, BUFFER_LEN);
                
                if (read == -1) {
                    break;
                }
                out.write(buf, 0, read);
                size += read;
 
                // An interrupt during this sleep lands in the catch below and is recorded as code
                // 2.
                Thread.sleep(1);
            }
        } catch (Exception e) {
            reportError(e, 2);
        }
        return size;
    }

    private void reportError(Exception error, int errorCode) {
        handleError(error, errorCode, null);
    }

    private void stopDownload(int errorCode, HttpClient client) {
        handleError(null, errorCode, client);
    }
    /**
     * 下载出错处理：记录错误代码，停止任务，关闭连接
     * 
     * @param e 异常对象
     * @param code 错误代码
     * @param client 要关闭的HttpClient对象或null
     */
    private void handleError(Exception e, int code, HttpClient client) {
        // Besides recording the code, setting waiting makes copyStream stop at its next check and
        // keeps download() from replacing the code with 2. In Downloader, a waiting task also
        // stops counting as running.
        Logger.error("DownloadTask", "ERROR:" + DownloadTask.getErrorMessage(context, code));
        errorCode = code;
        waiting = true;
        
        if (e != null) {
            e.printStackTrace();
        }
        
        if (client != null && client instanceof DefaultHttpClient) {
            client.getConnectionManager().shutdown();
        }
    }

    /**
     * Get external memory size.
     * 
     * @return available space.
     */
    private long getAvailableStorage() {
        // Free space is measured on external storage when it is mounted, otherwise on the data
        // directory.
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            return getExternalAvailableBytes();
        }

        File path = android.os.Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Both factors are held as long, so the product cannot overflow int on large volumes.
        long blockSize = stat.getBlockSize();
        long availableBlocks = stat.getAvailableBlocks();
        return availableBlocks * blockSize;
    }

    /**
     * Get external memory size, using file absolute path.
     * 
     * @return available space.
     */
    private long getExternalAvailableBytes() {
        final File path = Environment.getExternalStorageDirectory();
        final String pathString = path.toString();
        try {
            final StatFs stat = new StatFs(pathString);
            final long availableBlocks = stat.getAvailableBlocks();
            final long size = availableBlocks * stat.getBlockSize();
            return size;
        } catch (RuntimeException ex) {
            // A StatFs failure reports 0 bytes free, so any download with a known positive size
            // then stops with code 1.
            return 0;
        }
    }

    /**
     * Before you use http request here create a new http client.
     * 
     * @return a http client.
     */
    private synchronized DefaultHttpClient createHttpClient() {
        // Builds a new client for each download, with 20 s connect and read timeouts, redirects
        // followed, and a 1 s limit on waiting for a pooled connection.
        final String userAgent = "com.bodong.download";
        HttpParams params = new BasicHttpParams();
        final int socketBufferSize = 8192;
        // Turn off stale checking.
        HttpConnectionParams.setStaleCheckingEnabled(params, false);
        // Connection and socket timeout of 20 seconds.
        HttpConnectionParams.setConnectionTimeout(params, 20 * 1000);
        HttpConnectionParams.setSoTimeout(params, 20 * 1000);
        HttpConnectionParams.setSocketBufferSize(params, socketBufferSize);
        // Follow redirects.
        HttpClientParams.setRedirecting(params, true);
        // Set the specified user agent and register standard protocols.
        HttpProtocolParams.setUserAgent(params, userAgent);
        HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(params, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(params, true);
        final SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        final SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        schemeRegistry.register(new Scheme("https", sslSocketFactory, 443));
        ConnManagerParams.setTimeout(params, 1000);
        ClientConnectionManager manager = new ThreadSafeClientConnManager(params, schemeRegistry);
        return new DefaultHttpClient(manager, params);
    }
}
