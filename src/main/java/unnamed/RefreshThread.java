package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class RefreshThread extends Thread {

	private LockScreenView view;

	public volatile boolean running;
	public volatile boolean animating;

	private int idleDelay = 1000;
	private int frameDelay = 20;
	
	public int repeatCount = 3;
	
	private SimpleDateFormat secondFormat;
	
	public RefreshThread(LockScreenView view) {
		this.view = view;
		running = true;
		secondFormat = new SimpleDateFormat("ss",Locale.SIMPLIFIED_CHINESE);
	}
	
	private void stepAnimation(boolean reset) {
		
		if(view.middlePictureScale <= 1.0f) {
			view.middlePictureScale+=0.02f;
		} else {
			if(view.bigPicturePaint.getAlpha()>0) {
				view.bigPicturePaint.setAlpha(view.bigPicturePaint.getAlpha()-5);
			} else if(view.bigPicturePaint.getAlpha()<=0) {
				view.middlePictureScale=0.24f;
				view.bigPicturePaint.setAlpha(255);
			}
		}
		
		if(view.middlePictureScale>=1.0f&&view.bigPictureScale<=1.0f) {
			view.bigPictureScale+=0.02f;
		} else if(view.bigPictureScale>=1.0f&&view.frame1Paint.getAlpha()>0) {
			view.frame1Paint.setAlpha(view.frame1Paint.getAlpha()-5);
		} else if(view.frame1Paint.getAlpha()<=0) {
			view.bigPictureScale=0.24f;
			view.frame1Paint.setAlpha(255);
			if(!reset) {
				repeatCount--;
				if(repeatCount<=0) {
					view.resetPictureAlpha();
					animating = false;
				}
			}
		}
		
	}
	
	@Override
	public void run() {
		while (running) {
			while(animating) {
				stepAnimation(view.ready);
				view.postInvalidate();
				try {
					Thread.sleep(frameDelay);
				} catch (Exception e) {
					
					e.printStackTrace();
				}
			}
			
			// redraw once at the start of every minute
			if(secondFormat.format(new Date()).equals("00"))
				view.postInvalidate();
			
			try {
				Thread.sleep(idleDelay - System.currentTimeMillis() % idleDelay);
			} catch (Exception e) {
				
				e.printStackTrace();
			}
			
		}
	}
}
