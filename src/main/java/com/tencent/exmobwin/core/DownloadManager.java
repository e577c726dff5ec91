/*
 * Downloads plugin jars over HTTP in resumable byte ranges, checks each file's MD5, moves good
 * files into the plugin directory and reports the results to a server. startDownload sends a
 * type-2 HttpTask with a RANGE header built from the saved offset. onHttpResponse writes the body
 * into a RandomAccessFile at that offset and records progress through saveTask, into pluginMap and
 * DownloadDao. Tasks are kept by ad type in interruptedTasks, so onNetworkChanged can cancel them
 * when the network drops and run them again from the stored offset when it returns. When
 * runningIds, guarded by LOCK, empties, listeners are notified and a type-3 report summarising
 * pluginMap is posted.
 */
package com.tencent.exmobwin.core;

import android.content.Context;

import com.tencent.exmobwin.download.DeviceInfo;
import com.tencent.exmobwin.download.DownloadDao;
import com.tencent.exmobwin.download.DownloadInfo;
import com.tencent.exmobwin.net.AbortException;
import com.tencent.exmobwin.net.EmptyResponseException;
import com.tencent.exmobwin.net.HttpListener;
import com.tencent.exmobwin.net.HttpTask;
import com.tencent.exmobwin.net.NetworkHelper;
import com.tencent.exmobwin.net.NetworkListener;
import com.tencent.exmobwin.util.StorageUtil;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 下载管理器，负责插件的下载管理
 * 
 */
public class DownloadManager implements HttpListener, NetworkListener {

	/**
	 * Registers with NetworkHelper as the last step, after every field the network callback uses
	 * has been set.
	 */
	public DownloadManager(Context context, boolean externalStorage, HashMap listeners) {
		this.context = context;
		this.externalStorage = externalStorage;
		netHelper = new NetworkHelper(context);
		dbService = new DownloadDao(context, externalStorage);
		downloadListeners = listeners;
		netHelper.setListener(this);
		netHelper.register();
	}

	private static final String TAG = "DownloadManager";

	/**
	 * Zero-length array used only as the monitor that guards runningIds.
	 */
	private static final byte[] LOCK = new byte[0];

	// 缓冲区4K
	private static final int BUFFER_SIZE = 4096;

	public static final int STATE_IDLE = 0;

	public static final int STATE_RUNNING = 1;

	public static final int STATE_PAUSED = 2;

	public static final int STATE_FAILED = -1;

	public static final int STATE_REPORT = 3;

	public static final int RESULT_OK = 0;

	public static final int RESULT_FAILED = -1;

	public static final int RESULT_MD5_ERROR = 1;

	// 存储空间不足
	public static final int ERROR_STORAGE_FULL = 11;

	/**
	 * Static, so all instances share it; onNetworkChanged uses it to act only when availability
	 * actually flips.
	 */
	private static boolean downloading = false;

	/**
	 * Ad types with a request in flight; when it becomes empty the batch counts as finished.
	 * destroy sets it to null.
	 */
	private List runningIds = new ArrayList();
	/**
	 * Latest DownloadInfo per ad type, the source of the download report.
	 */
	private HashMap pluginMap = new HashMap();

	/**
	 * Ad type to PluginDownloadListener; key 0 is skipped when completion is announced.
	 */
	private HashMap downloadListeners = null;
	/**
	 * HttpTask per ad type that has not reached its full size, kept so it can be cancelled or
	 * resumed.
	 */
	private HashMap interruptedTasks = new HashMap();

	private DownloadDao dbService = null;

	private Context context = null;
	private NetworkHelper netHelper = null;

	private boolean externalStorage = true;

	private void onTaskFinished(int adType) {
		synchronized (LOCK) {
			if (runningIds != null) {
				// Integer.valueOf makes this call remove(Object) rather than remove(int index):
				// adType 5 removes the value 5, not the sixth entry.
				runningIds.remove(Integer.valueOf(adType));
				if (runningIds.isEmpty()) {
					if (downloadListeners != null) {
						for (Integer aType : (Set<Integer>) downloadListeners
								.keySet()) {
							if (aType != 0) {
								((PluginDownloadListener) downloadListeners
										.get(aType)).onDownloadsComplete();
							}
						}
					}
					// Runs while LOCK is still held.
					sendDownloadReport();
				}
			}
		}
	}

	/**
	 * Notifies PluginManager first, even when the report is then skipped because the network is
	 * off or no plugin info was recorded.
	 */
	public void sendDownloadReport() {
		PluginManager.getInstance().onDownloadsFinished();
		if (!NetworkHelper.networkEnabled) {
			TLog.log("sendDownloadReport", "network is disabled!");
			return;
		}
		if (pluginMap == null || pluginMap.isEmpty()) {
			return;
		}
		final DeviceInfo deviceInfo = new DeviceInfo(context);
		final JSONObject postData = new JSONObject();
		try {
			postData.put("basicVersion", PluginManager.getBasicVersion());
			postData.put("uuid", deviceInfo.getUuid());
			postData.put("imei", deviceInfo.getImei());
			postData.put("netType", NetworkHelper.getNetType(context));
			postData.put("mac", deviceInfo.getMac());
			final JSONArray array = new JSONArray();
			final Collection plugins = pluginMap.values();
			DownloadInfo info = null;
			for (Iterator i = plugins.iterator(); i.hasNext();) {
				info = (DownloadInfo) i.next();
				
				final JSONObject pluginJson = new JSONObject();
				pluginJson.put("code", info.getReportCode());
				pluginJson.put("type", info.getType());
				pluginJson.put("pluginVersion", info.getPluginVersion());
				pluginJson.put("pluginMd5", info.getMd5());
				pluginJson.put("downUrl", info.getUrl());
				// A negative duration is sent as 0; for example an end time of 0 and a start time
				// of 1000 give -1000.
				long downTime = info.getEndTime() - info.getStartTime();
				pluginJson.put("downTime", (downTime < 0) ? 0 : downTime);
				
				array.put(pluginJson);
			}
			postData.put("plugins", array);
			TLog.log(TAG, "download request: "+postData.toString());
			// The JSON is UTF-8 encoded, passed through DataCodec and sent as an octet stream.
			final byte[] body = DataCodec.encode(postData.toString().getBytes("utf-8"));
			HttpTask report = new HttpTask("http://ads.example/plugin/packageDown", true, 3, body, this, null);
			report.addHeader("Content-Type", "application/octet-stream");			
			HttpTask.execute(report, NetworkHelper.getNetType(context));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	@Override
	public void onHttpError(int errorCode, HttpTask task) {
		if (task == null) {
			TLog.log(TAG, "httpTask is null");
			return;
		}
		TLog.log(TAG, "errorCode: "+errorCode);
		// Type 2 is a plugin download and type 3 the report.
		switch (task.type) {
			case 2:
				final DownloadInfo info = task.downloadInfo;
				if (info != null) {
					final int curType = task.downloadInfo.getType();
					info.setReportCode(RESULT_FAILED);
					TLog.log(TAG, "dealhttperror type: "+info.getType()+" offset:"+info.getOffset()+" reportCode:"+info.getReportCode());
					// Keeps the failed task so a later network-available event can resume it from
					// the saved offset.
					interruptedTasks.put(curType, task);
					if (pluginMap != null) {
						pluginMap.put(curType, info);
					}
					// A failure still counts as finished, so the batch report can still fire.
					onTaskFinished(curType);
				}
				break;
			case 3:
				TLog.log(TAG, "Download report failed!");
				break;
		}
	}

	/**
	 * 创建并启动一个下载任务
	 * 
	 * @param info
	 *            详见DownloadInfo
	 */
	public void startDownload(final DownloadInfo info) {
		if (info == null) {
			return;
		}
		// With no network nothing is queued, and downloading is cleared.
		if (!netHelper.isNetworkAvailable()) {
			downloading = false;
			return;
		}
		downloading = true;

		info.setStartTime(System.currentTimeMillis());

		final int adType = info.getType();

		// Added before execute, so a fast completion callback finds the id to remove.
		synchronized (LOCK) {
			if (runningIds != null) {
				runningIds.add(Integer.valueOf(adType));
			}
		}

		final String url = info.getUrl();

		final HttpTask httpTask = new HttpTask(url, false, 2, null, info, this, null);
		// Resumes from the saved offset; offset 0 requests the whole file.
		httpTask.addHeader("RANGE", "bytes=" + info.getOffset() + "-");
		httpTask.addHeader("Content-Type", "application/octet-stream");
		// Tracked at once so a network drop can cancel it.
		interruptedTasks.put(adType, httpTask);
		HttpTask.execute(httpTask, NetworkHelper.getNetType(context));		
		TLog.log(TAG, "Start download type: " + info.getType() + " offset: " + info.getOffset());
	}

	@Override
	public void onHttpResponse(HttpResponse response, HttpTask task) {
		try {
			byte[] content = null;
			switch (task.type) {
				case 2:
					final long last = System.currentTimeMillis();
					InputStream in = null;
					RandomAccessFile raf = null;
					if (task.cancelled) {
						throw new AbortException();
					}
					final DownloadInfo info = task.downloadInfo;
					if (info == null) {
						throw new AbortException();
					}
					int adType = info.getType();
					String dirName = StorageUtil.getDownloadDir(context, externalStorage);
					int completeSize = 0;
					int status = info.getStatus();

					// Status 0 means a fresh download: the size comes from Content-Length and free
					// space is checked before anything is written. If the header is absent,
					// getFirstHeader returns null and the exception is rethrown by the outer
					// catch.
					if (status == 0) {
						completeSize = Integer.valueOf(
								response.getFirstHeader("Content-Length").getValue())
								.intValue();
						if (!StorageUtil.hasEnoughSpace(dirName,
								completeSize)) {
							TLog.log(TAG, "Path: "+dirName+" 存储空间不足！");
							throw new AbortException();
						}
						info.setFileSize(completeSize);
					}

					// From here completeSize holds the bytes on disk, starting at the resume
					// offset.
					completeSize = info.getOffset();
					int downloaded = 0;
					// The file name comes from the plugin name registered for this ad type.
					String downloadName = (String) PluginNames.pluginNames.get(info.getType());
					String fileName = downloadName+".jar";
					final String filePath = dirName +
							fileName;
					if (task.cancelled) {
						throw new AbortException();
					}
					File f = null;
					long currentTime = last;
					try {
						in = response.getEntity().getContent();
						if (in == null) {
							throw new EmptyResponseException();
						}					
						if (!StorageUtil.createFile(filePath)) {
							throw new AbortException();
						}
						
						f = new File(filePath);
						// "rws" makes each write update content and metadata synchronously.
						raf = new RandomAccessFile(f, "rws");

						// Only a fresh file is preallocated to the full size; a resumed file keeps
						// its length.
						if (completeSize == 0) {
							raf.setLength(info.getFileSize());
						}
						byte[] buf = new byte[BUFFER_SIZE];
						raf.seek(completeSize);
						// Status 1 (running) is what gets saved if the loop stops early.
						status = 1;
						while (true) {
							downloaded = in.read(buf, 0, BUFFER_SIZE);
							if (downloaded != -1) {
								// Checked for each buffer, so a cancel stops the copy within one 4
								// KB chunk.
								if (task.cancelled) {
									throw new AbortException();
								}
								raf.write(buf, 0, downloaded);
								completeSize += downloaded;
								currentTime = System.currentTimeMillis();
							} else {
								TLog.log(TAG, "Adtype"+info.getType()+" downloadTime: "+(currentTime - info.getStartTime())+" ms");
								break;
							}
						}
					} finally {
						// The finally block records the offset and end time whatever ended the
						// loop: success, cancellation or an I/O error.
						if (in != null) {
							in.close();
						}
						if (raf != null) {
							raf.close();
						}
						info.setName(downloadName);
						info.setEndTime(currentTime);
						info.setOffset(completeSize);
						// Complete when the written total reaches the expected size, for example
						// offset 8192 plus 2048 bytes read against a fileSize of 10240.
						if (completeSize >= info.getFileSize()) {
							
							if (interruptedTasks.containsKey(adType)) {
								interruptedTasks.remove(adType);
								TLog.log(TAG, "interruptHttpTasks remove type: "+adType+" interruptHttpTasks size: "+interruptedTasks.size());
							}
							String md5 = StorageUtil.getMd5(f);
							int rfCode = RESULT_OK;
							// On a mismatch or a null digest the file is deleted and the offset
							// reset to 0, so the next attempt starts over.
							if (md5 == null || !md5.equalsIgnoreCase(info.getMd5())) {
								TLog.log(TAG, "type: "+adType+" thisMd5: "+md5+" md5: "+info.getMd5());
								// 删除下载的文件
								f.delete();
								info.setOffset(0);
								rfCode = RESULT_MD5_ERROR;
								status = 0;
							} else {
								String pluginDir = StorageUtil.getPluginDir(context, externalStorage);
								status = 0;
								String newPath = pluginDir + fileName;
								// Any result other than 1 leaves the file in the download
								// directory and saves status 2.
								if (StorageUtil.moveFile(newPath, filePath) == 1) {
									info.setPath(newPath);// 更新保存路径，在保存数据库之前
								} else {
									info.setPath(filePath);
									status = 2;
								}
							}
							info.setStatus(status);
							info.setReportCode(rfCode);
							saveTask(info);
							// Only the completed branch ends the task; partial progress leaves it
							// in runningIds and interruptedTasks.
							onTaskFinished(adType);
						} else {
							info.setStatus(status);
							// Report code 3 marks a partial download saved with its current status
							// and offset.
							info.setReportCode(3);
							saveTask(info);
						}
					}				
					break;
				case 3:
					InputStream ips = response.getEntity().getContent();

					// The report reply is decoded with DataCodec and parsed as JSON; only codes -1
					// and 0 are logged.
					content = StorageUtil.readBytes(ips);
				
					if (content != null) {
						content = DataCodec.decode(content);
						if (content != null) {
							try {
								String result = new String(content, "utf-8");
								final JSONObject resultJson = new JSONObject(result);
								final int code = resultJson.getInt("code");
								switch (code) {
									case -1:
										TLog.log(TAG, "Download report failed!");
										break;
									case 0:
										TLog.log(TAG, "Download report succeed!");
										break;
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						
					}
					break;
			}
		} catch (Throwable t) {
			// Rethrows checked exceptions such as IOException as they are, without wrapping them.
			throw DownloadManager.<RuntimeException>sneakyThrow(t);
		}
	}

	@Override
	public void onNetworkChanged(boolean available) {
		if (available) {
			// 当前可用
			if (!downloading) {
				try {
					if (interruptedTasks.isEmpty()) {
						return;
					}
					Set keySet = interruptedTasks.keySet();
					int type = 0;
					for (Iterator i = keySet
							.iterator(); i.hasNext();) {
						type = (Integer) i.next();
						final HttpTask task = (HttpTask) interruptedTasks
								.get(type);
						if (task != null) {
							final DownloadInfo info = task.downloadInfo;
							if (info != null) {
								synchronized (LOCK) {
									if (runningIds != null) {
										// Re-added so that completion of the resumed task is
										// tracked again.
										runningIds.add(Integer.valueOf(type));
									}
								}
								// Reuses the same task object: clears the cancel flag and retry
								// count, then requests from the stored offset.
								task.cancelled = false;
								task.retryCount = 0;
								task.addHeader("RANGE", "bytes="
										+ info.getOffset() + "-");
								task.addHeader("Content-Type", "application/octet-stream");
								HttpTask.execute(task, NetworkHelper.getNetType(context));
								TLog.log(TAG, "continue download type:"+type+" name:"+info.getName()+" offset: " + info.getOffset());
							} else
								return;
						} else
							return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
			downloading = true;
		} else {
			// Cancels only when the network goes from available to unavailable.
			if (downloading) {
				if (interruptedTasks.isEmpty()) {
					return;
				}
				Set keySet = interruptedTasks.keySet();
				int type = 0;
				for (Iterator i = keySet.iterator(); i
						.hasNext();) {
					type = (Integer) i.next();
					HttpTask task = (HttpTask) interruptedTasks
							.get(type);
					if (task != null) {
						// Only sets a flag; the reading loop sees it at its next chunk and its
						// finally block saves the offset.
						task.cancelled = true;
						DownloadInfo info = task.downloadInfo;
						if (info != null) {
							TLog.log(TAG, "interrupt download type:" + info.getType() + " offset: "
									+ info.getOffset());
						} else
							return;
					} else
						return;
				}
			}
			downloading = false;
		}
	}

	/**
	 * Cancels every tracked task, then sets pluginMap, runningIds and the listeners to null.
	 * Callbacks after this see null and skip those steps, so no report is sent, but saveTask still
	 * writes to the database.
	 */
	public void destroy() {
		TLog.log(TAG, "Download manager destroy!");
		if (interruptedTasks != null) {
			Set keySet = interruptedTasks.keySet();
			int type = 0;
			for (Iterator i = keySet.iterator(); i.hasNext();) {
				type = (Integer) i.next();
				HttpTask task = (HttpTask) interruptedTasks.get(type);
				if (task != null) {
					task.cancelled = true;
				}
			}
		}
		
		pluginMap = null;

		synchronized (LOCK) {
			if (runningIds != null) {
				runningIds.clear();
				runningIds = null;
			}
		}		
		if (downloadListeners != null) {
			downloadListeners.clear();
			downloadListeners = null;
		}
		
		netHelper.unregister();
		context = null;
	}

	/**
	 * Updates the in-memory map used for reporting, then persists the info through DownloadDao.
	 */
	public void saveTask(DownloadInfo info) {
		if (pluginMap != null) {
			pluginMap.put(info.getType(), info);
		}
		if (dbService == null) {
			TLog.d(TAG, "dbService is null!!");
			return;
		}
		dbService.save(info);
	}

	// 将受检异常原样向上抛出
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown unchanged; the return type
		// only lets callers write throw.
		throw (T) thrown;
	}
}
