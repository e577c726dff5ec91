/*
 * Background thread that makes sure the local image directory on external storage exists, then
 * walks a fixed list of named frame sequences and starts a download for each frame file that is
 * absent. A frame is saved as name + index + ConfigKeys.imageFileSuffix and fetched from a URL
 * prefix + name + index + ".png". Existing files are never touched, so running it again fetches
 * only what is still missing. After each download it starts, the thread pauses 50 ms before
 * checking the next file. Its only inputs are static values from ConfigKeys and
 * AdRequestClient.primaryUrl.
 */
package cn.com.lw.adkit;

import android.os.Environment;

import cn.com.lw.adk.download.DownloadTask;

import java.io.File;

/**
 * Downloads every animation frame that is not yet in the local image directory.
 */
class ResourcePreloader extends Thread {
	final TaskDispatcher host;

	ResourcePreloader(TaskDispatcher host) {
		this.host = host;
	}
	
	@Override
	public void run() {
		// With external storage at /sdcard, the path is /sdcard/ + baseDirName + imageDirName +
		// "/". The trailing slash lets each file name be appended directly.
		String imageFilePath = Environment.getExternalStorageDirectory() + "/" + ConfigKeys.baseDirName + ConfigKeys.imageDirName + "/";
		
		File imageFileDir = new File(imageFilePath);
		// Created first so that every target File below sits in an existing directory.
		if (!imageFileDir.exists()) {
			imageFileDir.mkdirs();
		}
		
		// Single pass for the "default" image, whose name carries no frame index. The URL prefix
		// is used as stored here, while every later loop passes it through AppUtils.decodeString.
		for(int j = 1; j<=1 ; j++){
			File appActionFile = new File(imageFilePath+"default"+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				String url = AdRequestClient.primaryUrl;
				DownloadTask dt =new DownloadTask(url+"default.png",appActionFile,0);
				dt.start();
				try {
					// The pause follows only a started download; a file that already exists is
					// skipped with no delay.
					Thread.sleep(50);
				} catch (InterruptedException e) {
					// An interrupt is printed and the loop goes on, so preloading cannot be
					// stopped by interrupting the thread.
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=1 ; j++){
			// Single frame, blink_left1.
			File appActionFile = new File(imageFilePath+"blink_left"+j+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"blink_left"+j+".png",appActionFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=1 ; j++){
			// Single frame, blink_right1.
			File appActionFile = new File(imageFilePath+"blink_right"+j+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"blink_right"+j+".png",appActionFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		for(int i = 1; i<=3 ; i++){
			// Frames brush1 to brush3; for example, i = 2 fetches prefix + "brush2.png" into
			// brush2 + imageFileSuffix.
			File brushFile = new File(imageFilePath+"brush"+i+ConfigKeys.imageFileSuffix);
			if(!brushFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"brush"+i+".png",brushFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=4 ; j++){
			// Frames download1 to download4.
			File appActionFile = new File(imageFilePath+"download"+j+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"download"+j+".png",appActionFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=3 ; i++){
			// Frames early1 to early3.
			File earlyFile = new File(imageFilePath+"early"+i+ConfigKeys.imageFileSuffix);
			if(!earlyFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"early"+i+".png",earlyFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=3 ; i++){
			// Frames eat1 to eat3.
			File eat1File = new File(imageFilePath+"eat"+i+ConfigKeys.imageFileSuffix);
			if(!eat1File.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"eat"+i+".png",eat1File,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=3 ; i++){
			File eat2File = new File(imageFilePath+"eat"+i+ConfigKeys.imageFileSuffix);
			if(!eat2File.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"eat"+i+".png",eat2File,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=6 ; j++){
			// Frames exit1 to exit6.
			File appActionFile = new File(imageFilePath+"exit"+j+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"exit"+j+".png",appActionFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=3 ; j++){
			// Frames fri1 to fri3.
			File friFile = new File(imageFilePath+"fri"+j+ConfigKeys.imageFileSuffix);
			if(!friFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"fri"+j+".png",friFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=5 ; i++){
			// Frames glass1 to glass5.
			File glassFile = new File(imageFilePath+"glass"+i+ConfigKeys.imageFileSuffix);
			if(!glassFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"glass"+i+".png",glassFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=2 ; j++){
			// Frames light1 and light2.
			File appActionFile = new File(imageFilePath+"light"+j+ConfigKeys.imageFileSuffix);
			if(!appActionFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"light"+j+".png",appActionFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=3 ; i++){
			// Frames mon1 to mon3.
			File monFile = new File(imageFilePath+"mon"+i+ConfigKeys.imageFileSuffix);
			if(!monFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"mon"+i+".png",monFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=3 ; i++){
			// Frames poor1 to poor3.
			File poorFile = new File(imageFilePath+"poor"+i+ConfigKeys.imageFileSuffix);
			if(!poorFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"poor"+i+".png",poorFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=3 ; j++){
			// Frames sat1 to sat3.
			File satFile = new File(imageFilePath+"sat"+j+ConfigKeys.imageFileSuffix);
			if(!satFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"sat"+j+".png",satFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=5 ; i++){
			// Frames sleep1 to sleep5.
			File sleep1File = new File(imageFilePath+"sleep"+i+ConfigKeys.imageFileSuffix);
			if(!sleep1File.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"sleep"+i+".png",sleep1File,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=5 ; i++){
			File sleep2File = new File(imageFilePath+"sleep"+i+ConfigKeys.imageFileSuffix);
			if(!sleep2File.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"sleep"+i+".png",sleep2File,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int i = 1; i<=4 ; i++){
			// Frames smile1 to smile4.
			File smileFile = new File(imageFilePath+"smile"+i+ConfigKeys.imageFileSuffix);
			if(!smileFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"smile"+i+".png",smileFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Longest sequence, start1 to start11; when all are missing, the pauses alone add 550 ms.
		for(int i = 1; i<=11 ; i++){
			File startFile = new File(imageFilePath+"start"+i+ConfigKeys.imageFileSuffix);
			if(!startFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"start"+i+".png",startFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=3 ; j++){
			// Frames sun1 to sun3.
			File sunFile = new File(imageFilePath+"sun"+j+ConfigKeys.imageFileSuffix);
			if(!sunFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"sun"+j+".png",sunFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		for(int j = 1; j<=3 ; j++){
			// Frames thur1 to thur3.
			File thurFile = new File(imageFilePath+"thur"+j+ConfigKeys.imageFileSuffix);
			if(!thurFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"thur"+j+".png",thurFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// Frames tired1 to tired4.
		for(int j = 1; j<=4 ; j++){
			File tiredFile = new File(imageFilePath+"tired"+j+ConfigKeys.imageFileSuffix);
			if(!tiredFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"tired"+j+".png",tiredFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// Frames tue1 to tue3.
		for(int j = 1; j<=3 ; j++){
			File tueFile = new File(imageFilePath+"tue"+j+ConfigKeys.imageFileSuffix);
			if(!tueFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"tue"+j+".png",tueFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Frames uping1 to uping6.
		for(int j = 1; j<=6 ; j++){
			File upingFile = new File(imageFilePath+"uping"+j+ConfigKeys.imageFileSuffix);
			if(!upingFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"uping"+j+".png",upingFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		
		// Frames wave_left1 and wave_left2.
		for(int j = 1; j<=2 ; j++){
			File waveLeftFile = new File(imageFilePath+"wave_left"+j+ConfigKeys.imageFileSuffix);
			if(!waveLeftFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"wave_left"+j+".png",waveLeftFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Frames wave_right1 and wave_right2.
		for(int j = 1; j<=2 ; j++){
			File waveRightFile = new File(imageFilePath+"wave_right"+j+ConfigKeys.imageFileSuffix);
			if(!waveRightFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"wave_right"+j+".png",waveRightFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		// Frames wed1 to wed6.
		for(int j = 1; j<=6 ; j++){
			File wedFile = new File(imageFilePath+"wed"+j+ConfigKeys.imageFileSuffix);
			if(!wedFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"wed"+j+".png",wedFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		
		// Frames kumei_eat1 to kumei_eat3.
		for(int j = 1; j<=3 ; j++){
			File kumeiEatFile = new File(imageFilePath+"kumei_eat"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiEatFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_eat"+j+".png",kumeiEatFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		// Starts at 2, so only kumei_nomal2 and kumei_nomal3 are checked; frame 1 is not fetched
		// by this thread.
		for(int j = 2; j<=3 ; j++){
			File kumeiNomalFile = new File(imageFilePath+"kumei_nomal"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiNomalFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_nomal"+j+".png",kumeiNomalFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Frames kumei_start1 to kumei_start9.
		for(int j = 1; j<=9 ; j++){
			File kumeiStartFile = new File(imageFilePath+"kumei_start"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiStartFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_start"+j+".png",kumeiStartFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Starts at 2: only kumei_wave_left2 and kumei_wave_left3.
		for(int j = 2; j<=3 ; j++){
			File kumeiWaveLeftFile = new File(imageFilePath+"kumei_wave_left"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiWaveLeftFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_wave_left"+j+".png",kumeiWaveLeftFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Starts at 2: only kumei_wave_right2 and kumei_wave_right3.
		for(int j = 2; j<=3 ; j++){
			File kumeiWaveRightFile = new File(imageFilePath+"kumei_wave_right"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiWaveRightFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_wave_right"+j+".png",kumeiWaveRightFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		// Frames kumei_uping1 to kumei_uping5, the last sequence checked.
		for(int j = 1; j<=5 ; j++){
			File kumeiUpingFile = new File(imageFilePath+"kumei_uping"+j+ConfigKeys.imageFileSuffix);
			if(!kumeiUpingFile.exists()){
				DownloadTask dt =new DownloadTask(AppUtils.decodeString(AdRequestClient.primaryUrl)+"kumei_uping"+j+".png",kumeiUpingFile,0);
				dt.start();
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
		
		super.run();
	}

}
