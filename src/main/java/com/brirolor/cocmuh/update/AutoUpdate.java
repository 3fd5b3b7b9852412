/*
 * Checks a server for a newer build of this app, downloads it, verifies it and offers it through a
 * notification. Both constructors read the installed package name and version through init. The
 * one-argument constructor also calls update, which starts a Timer that runs isUpdated and then
 * downUpdateFile every two hours. isUpdated fetches a JSON document and keeps it as mUpdateInfo,
 * which downUpdateFile and notificationShow read, so those two need a successful check first. A
 * downloaded APK is deleted unless it has this app's package name and signatures; otherwise a
 * notification opens the installer.
 */
package com.brirolor.cocmuh.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.brirolor.cocmuh.R;
import com.brirolor.cocmuh.util.Config;
import com.brirolor.cocmuh.util.DLog;
import com.brirolor.cocmuh.util.TCUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.commons.io.FileUtils;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

/**
 * 更新
 *
 */
public class AutoUpdate {
	
	private Context mContext;
	private String thisAppPackageName;
	private String thisAppVerName;
	/**
	 * Filled by init; isUpdated compares it and the package name with the server's values.
	 */
	private int thisAppVerCode;
	
	/**
	 * If the package lookup fails, the exception is only printed and the fields keep their
	 * defaults.
	 */
	public void init(){
		PackageManager pm = mContext.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), 0);
            thisAppVerCode = pi.versionCode;
            thisAppVerName = pi.versionName;
            thisAppPackageName = mContext.getApplicationContext().getPackageName();
        } catch (PackageManager.NameNotFoundException e) {    
            e.printStackTrace();    
        }
	}
	
	public AutoUpdate(Context context){
		this.mContext = context;
		init();
		// Starts checking at once: the first check runs immediately on the Timer's thread.
		update();
	} 
	
	/**
	 * 获取更新信息
	 * @param context
	 */
	public AutoUpdate(Context context,boolean isDummy){
		// isDummy is never read; this overload differs only in not calling update.
		this.mContext = context;
		init();
	} 
	
	/**
	 * 获取是否有更新
	 * @return
	 */
	public boolean checkUpdate()
	{
		// Does the network fetch on the calling thread and may replace mUpdateInfo.
		return isUpdated();
	}
	
	/**
	 * 获取更新信息
	 * @return
	 */
	public UpdateInfo getUpdateInfo()
	{
		// Stays null until a check receives a parseable JSON document.
		return mUpdateInfo;
	}


	/**
	 * 获取版本名称
	 * @return
	 */
	public String getVersionName()
	{
		return thisAppVerName;
		
	}
	private UpdateInfo mUpdateInfo;
	
	// 每2个小时查询是否有版本更新
	private static final long UPDATE_CHECK_TIME = 2*60*60*1000;
	
	public void update(){
		
		// Each call creates a new Timer, so calling update twice runs two periodic checks.
		Timer timer = new Timer();
		// The delay is 0 and the period is 2*60*60*1000 = 7,200,000 ms, and the task runs on the
		// Timer's own thread.
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				if(isUpdated()){
					downUpdateFile();
				}
			}
		}, 0, UPDATE_CHECK_TIME);
		
	}

    public boolean isUpdated()
    {
    	// Stays false unless the JSON arrives, its package name equals this app's, and its version
    	// code is higher.
    	boolean isUpdated = false;

    	JSONObject jsonObject = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(Config.UPDATE_URL + Config.UPDATE_JFILE);
			conn = (HttpURLConnection) url.openConnection();
			// Only the connect timeout (6 s) is set; no read timeout is set.
			conn.setConnectTimeout(6*1000);
			conn.setRequestMethod("GET");
			InputStream is = conn.getInputStream();
			
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			// Reads the body byte by byte into a growing buffer starting at 100 bytes, then
			// decodes it as UTF-8.
			while ((current=bis.read())!=-1) {
				baf.append((byte) current);
			}
			String jsonString = new String(baf.toByteArray(),"UTF-8");
			
			jsonObject = new JSONObject(jsonString);
			
			bis.close();

		} catch (Exception e) {
			// Any failure leaves jsonObject null, so the result is false and mUpdateInfo keeps its
			// previous value.
			e.printStackTrace();
		} finally {
			// Also after a read or JSON error: disconnect closes the stream and the connection.
			if (conn != null)
				conn.disconnect();
		}
		
		if(null!=jsonObject)
		{
			mUpdateInfo = new UpdateInfo(jsonObject);
			// For example, installed code 12 with server code 13 gives true; server code 12, or a
			// different package name, gives false.
			if(thisAppPackageName.equals(mUpdateInfo.getAppPackageName())
				&&thisAppVerCode<mUpdateInfo.getAppVerCode()){
				isUpdated = true;
			}
		}
    	
    	return isUpdated;
    }
    
    public void downUpdateFile(){
    	try {
    		// Uses the SD card root when available, otherwise the app's internal files directory,
    		// then the "appvendor" subfolder under it.
    		String localApkPath = TCUtils.getRootSDCard();
    		if(TextUtils.isEmpty(localApkPath)){
    			localApkPath = mContext.getApplicationContext().getFilesDir().getPath();
    		}
    		localApkPath = localApkPath+File.separator+"appvendor"+File.separator;
    		File destDir = new File(localApkPath);
    		if (!destDir.exists()) {
    			destDir.mkdirs();
    		}
			// The file name carries the version code, so code 13 with file "a.apk" becomes
			// "ver13_a.apk" and each version has its own file.
			File updateApkFile = new File(localApkPath,"ver"+mUpdateInfo.getAppVerCode()+"_"+mUpdateInfo.getAppFileName());
			
			DLog.d(getClass().getSimpleName(), "update path : "+updateApkFile.getPath());
			
			// On Wi-Fi an existing copy is deleted and fetched again; without Wi-Fi an existing
			// copy is reused rather than downloaded again.
			if(updateApkFile.exists() && TCUtils.checkWifiConnection(mContext)){ // 删除旧文件，重新下载
				updateApkFile.delete();
			}
			
			if(!updateApkFile.exists()){ // 新版本需下载
				FileUtils.copyURLToFile(new URL(Config.UPDATE_URL+mUpdateInfo.getAppFileName()), updateApkFile);
				DLog.d(getClass().getSimpleName(), "更新文件下载完成！");
			}else{
				DLog.d(getClass().getSimpleName(), "更新文件已存在！");
			}
			
			// Runs on both fresh and reused files, so a file left over from earlier is checked as
			// well.
			if(!isSignedLikeThisApp(updateApkFile)){
				DLog.d(getClass().getSimpleName(), "更新文件校验失败！");
				updateApkFile.delete();
				return;
			}
			
			notificationShow(updateApkFile.getPath());
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Returns false if the archive cannot be parsed, has no signatures, or has another package
     * name. Otherwise it compares the installed signature array with the archive's element by
     * element, in order.
     */
    private boolean isSignedLikeThisApp(File apkFile) {
    	PackageManager pm = mContext.getPackageManager();
    	try {
    		PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
    		if (archive == null || archive.signatures == null || archive.signatures.length == 0
    				|| !mContext.getPackageName().equals(archive.packageName)) {
    			return false;
    		}
    		PackageInfo installed = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
    		return installed.signatures != null && Arrays.equals(installed.signatures, archive.signatures);
    	} catch (PackageManager.NameNotFoundException e) {
    		e.printStackTrace();
    		return false;
    	}
    }
    

	/**
	 * 通知更新
	 */
	public void notificationShow(String localApkPath) {
		NotificationManager manager = (NotificationManager) mContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Built with the legacy Notification fields and setLatestEventInfo, not a builder.
		Notification notification = new Notification();
		notification.icon = R.drawable.ic_launcher;
		String showString = mContext.getString(R.string.servion_hasnew);
		notification.tickerText = showString;
		notification.defaults = Notification.DEFAULT_SOUND;
		notification.audioStreamType = Notification.STREAM_DEFAULT;
		// Auto-cancel removes the notification once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		Intent intent = new Intent(Intent.ACTION_VIEW);// 打开安装包
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);// 开辟新的task堆栈
		// Opens the local APK with the package-archive MIME type, so tapping the notification
		// offers to install it.
		intent.setDataAndType(Uri.fromFile(new File(localApkPath)),
				"application/vnd.android.package-archive");
		PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0,
				intent, 0);
		notification.setLatestEventInfo(mContext, mUpdateInfo.getAppname(), showString,
				pendingIntent);// 设置标题 消息描述 监听
		// Uses the fixed id 1, so a later update notification replaces an earlier one.
		manager.notify(1, notification);
	}
	
}
