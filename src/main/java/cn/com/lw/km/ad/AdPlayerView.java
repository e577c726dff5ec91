/*
 * Builds an ad panel from an AdItem: one of two layouts is chosen by showType, and it shows a
 * still image or animated frames inside a padded holder, with close, sound, download and replay
 * buttons whose clicks go to ControlClickListener. A media file under external storage is looked
 * up once at construction. The cached flag this sets gates audio playback and chooses the first
 * sound icon. playState is shared with PlaybackCompletionListener and ReplayTask, which loop or
 * end playback, and with pausePlayer and onSoundStateChanged, which pause and resume it. The close
 * button stays hidden for three seconds, and with autoStart the frames animation starts five
 * seconds after construction.
 */
package cn.com.lw.km.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.com.lw.km.MDActivity;
import cn.com.lw.km.bitmap.FileBitmapLoader;
import cn.com.drasator.util.AdItem;
import cn.com.drasator.util.AdStore;
import cn.com.drasator.util.Config;
import cn.com.drasator.util.PlayerHost;

import java.io.File;

/**
 * 视频,图片播放器
 * 
 */
@SuppressLint("ViewConstructor")
public class AdPlayerView extends FrameLayout {
	/**
	 * One view shows either the still image, as its drawable, or the frame animation, as its
	 * background. setFrames clears the drawable so the background is not covered.
	 */
	private ImageView imageView;
	Context context;
	/**
	 * Frame animation passed to the constructor; AutoStartTask later hands this same object back
	 * to setFrames to start it.
	 */
	AnimationDrawable frames = null;
	/**
	 * 0关闭 1下载 2刷新 3开 4关
	 */
	private final int tagClose = 0, tagDownload = 1, tagReplay = 2, tagSoundOn = 3, tagSoundOff = 4;
	/**
	 * Only the two layout builders create this, so updateSoundIcon and onSoundStateChanged need
	 * buildControls to have run with showType 1 or 2.
	 */
	private ImageView soundButton=null;
	/**
	 * 自动播放
	 */
	private boolean autoStart;
	/**
	 * 图,视频文件路径
	 */
	private String filePath = "";
	/**
	 * 缓存, 播放, 播放完毕
	 */
	boolean cached = false;
	/**
	 * Created lazily by playAudio and reused when playback resumes. releasePlayer nulls it, so the
	 * next playAudio prepares a fresh one.
	 */
	MediaPlayer player;
	/**
	 * 播放状态 未播放 播放中 暂停 结束
	 */
	int playState = 0;
	private FrameLayout container;
	boolean landscape;
	Handler handler;
	private PlayerHost callback;
	/**
	 * Defaults used by buildSimpleLayout; buildFullLayout overwrites both with values scaled to
	 * the screen density.
	 */
	private int padding = 2, bottomOffset = 59;
	AdItem adInfo;
	/**
	 * Kept so that frames set later through setFrames get the same transparency as the image.
	 */
	private int alpha = 255;
	private Drawable image = null;
	/**
	 * Directory of the control icon files (close, voice, download, replay, process). It is
	 * separate from the per-position media path in filePath.
	 */
	private String baseDir = Environment.getExternalStorageDirectory() + "/" + Config.rootDir + Config.resDir + "/";

	/**
	 * @param ctx
	 * @param ad
	 * @param handler
	 * @param callback
	 * @param frames 图片动画帧
	 * @param alpha 透明度
	 * @param landscape   true全屏
	 * @param autoStart
	 * @param image 图片
	 */
	public AdPlayerView(Context ctx, AdItem ad, Handler handler, PlayerHost callback, AnimationDrawable frames,
			int alpha, boolean landscape, boolean autoStart, Drawable image) {
		super(ctx);
		setBackgroundColor(Color.argb(0, 0, 0, 0));
		context = ctx;
		this.autoStart = autoStart;
		this.handler = handler;
		this.alpha = alpha;
		this.landscape = landscape;
		this.callback = callback;
		this.image = image;
		this.adInfo = ad;
		this.filePath = Environment.getExternalStorageDirectory() + "/" + Config.rootDir + ad.position
				+ "/" + ad.content;// file/positionid/AD137s.mp4
		imageView = new ImageView(context);
		this.frames = frames;

		// Must run before buildControls, because both layouts pick the first sound icon from
		// cached.
		checkCachedFile();// 是否下载
		buildControls();// 创建并布局控制面板

		if (this.autoStart) {
			// After 5000 ms, AutoStartTask starts the frames animation through setFrames on the
			// caller's handler.
			handler.postDelayed(new AutoStartTask(this),5000);
		}
	}

	/**
	 * Prepares synchronously only when no player exists, so a paused player is just resumed. On
	 * any failure the half-built player is released and nulled and playState keeps its old value,
	 * so the next call starts over.
	 */
	private void playAudio(String fileName) {
		try {
			if (player == null) {
				player= new MediaPlayer();
				player.setDataSource(fileName);
				player.prepare();
				// The listener loops or ends playback depending on adInfo.level.
				player.setOnCompletionListener(new PlaybackCompletionListener(this));
			}
			player.start();
			playState=1;
		} catch (Exception e) {
			e.printStackTrace();
			if (player != null) {
				player.release();
				player = null;
			}
		}
	}
	 /**
     * 创建并布局控制面板
     */
	public void buildControls(){
		// A showType other than 1 or 2 builds no controls, which leaves the view empty and
		// soundButton null.
		if (adInfo.showType == 2) {
			buildSimpleLayout();
		} else if (adInfo.showType == 1) {
			buildFullLayout();
		}
	}

	public void notifyCallback(int command) {
		callback.handleCommand(command);
	}

	/**
	 * Swaps in a new animation. The old one is stopped if it is running, the still image is
	 * removed so the animated background shows, the current alpha is applied again, and the new
	 * animation starts at once.
	 */
	public void setFrames(AnimationDrawable frames) {
		if (this.frames != null && this.frames.isRunning()) {
			this.frames.stop();
		}
		this.frames = frames;
		imageView.setImageDrawable(null);
		applyAlpha(alpha);
		imageView.setBackgroundDrawable(this.frames);
		this.frames.start();
	}

	/***
	 * Delay make view visible
	 * 3s后显示
	 * @param view
	 */
	public void hideUntilDelay(View view) {
		// GONE means the view takes no layout space until ViewRevealTimer makes it visible after
		// 3000 ms. The 1000 ms ticks do nothing.
		view.setVisibility(View.GONE);
		CountDownTimer timer = new ViewRevealTimer(this,3000, 1000,view);
		timer.start();
	}

	/**
	 * 声音按钮背景
	 * @param isEnabled
	 */
	public void updateSoundIcon(boolean isEnabled) {
		// Both showType branches load the same icons; any other showType changes neither icon nor
		// tag. The tag written here is what onSoundStateChanged checks, so icon and tag stay in
		// step.
		if (adInfo.showType == 1) {
			if (isEnabled) {
				soundButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "voice1.dat"));
				soundButton.setTag(tagSoundOn);
			} else {
				soundButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "voice2.dat"));
				soundButton.setTag(tagSoundOff);
			}
		} else if (adInfo.showType == 2) {
			if (isEnabled) {
				soundButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "voice1.dat"));
				soundButton.setTag(tagSoundOn);
			} else {
				soundButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "voice2.dat"));
				soundButton.setTag(tagSoundOff);
			}
		}
	}

	/**
	 * 中间显示图片，底部显示声音按钮和关闭按钮
	 */
	public void buildSimpleLayout() {
		ControlClickListener listener = new ControlClickListener(this);
		// The container goes into this view first; the vertical, centered wrapper inside it stacks
		// the media holder above the control row.
		container = new FrameLayout(context);
		this.addView(container);

		LinearLayout wrapOutter = new LinearLayout(context);
		wrapOutter.setOrientation(LinearLayout.VERTICAL);
		wrapOutter.setGravity(Gravity.CENTER);
		container.addView(wrapOutter);

		// Place media holder layout
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		LinearLayout wrapMeida = new LinearLayout(context);
		// The padding lets the holder's background show as a border around imageView, 2 px with
		// the defaults.
		wrapMeida.setPadding(padding, padding, padding, padding);
		wrapMeida.setBackgroundColor(0xFF1B1B1B); // Border Color
		wrapMeida.addView(imageView); // video or animated frames
		wrapOutter.addView(wrapMeida, linearParams);

		// Place image
		image.setAlpha(alpha);
		// image must be non-null in both layouts, since its alpha is set just above without a
		// check.
		imageView.setImageDrawable(image);

		// Place controls
		// 放置控制围
		LinearLayout wrapControl = new LinearLayout(context);
		wrapControl.setGravity(Gravity.CENTER);
		wrapOutter.addView(wrapControl, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		// Sound button
		soundButton = new ImageView(context);
		// updateSoundIcon just below overwrites this tag and sets it to on only when the file is
		// cached and adInfo.mode is 1.
		soundButton.setTag(tagSoundOn);// 默认打开声音
		soundButton.setOnClickListener(listener);
		if (cached && adInfo.mode == 1) {
			updateSoundIcon(true);//开音
		}else{
			updateSoundIcon(false);//关音
		}

		wrapControl.addView(soundButton);
		//Close button
		ImageView closeButton = new ImageView(context);
		closeButton.setTag(tagClose);
		closeButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "close.dat"));
		closeButton.setOnClickListener(listener);
		hideUntilDelay(closeButton);
		wrapControl.addView(closeButton);
	}

	/**
	 * 设这图的transparent
	 * @param value
	 */
	public void applyAlpha(int value) {
		// Stored first so that later setFrames calls reuse it; null drawables are skipped.
		alpha = value;
		if (frames != null)
			frames.setAlpha(alpha);
		if (image != null)
			image.setAlpha(alpha);
	}

	/**
	 * Acts only when the media is cached, playback has not ended (state 3) and the sound tag is
	 * on. From paused (2) it resumes the player. From not played (0) it calls AdStore.dispatchAd
	 * and then plays, unless isPaused is false and mode is not 1. Example: state 0, isPaused false
	 * and mode 2 dispatch without playing, so playState stays 0 and the next call dispatches
	 * again.
	 */
	public void onSoundStateChanged(boolean isPaused) {
		int tag = (Integer) soundButton.getTag();
		if (cached && playState != 3 && tag == tagSoundOn) {
			// On success playAudio moves the state to 1, so the state-0 branch below cannot also
			// run in the same call.
			if (playState == 2) {//暂停
				playAudio(filePath);
			}
			if (playState == 0) {
				AdStore.dispatchAd(context, adInfo.position, 5, 5, landscape ? 3 : 0);
				if (!isPaused && adInfo.mode == 1) {
					playAudio(filePath);
				}
				if (isPaused) {
					playAudio(filePath);
				}
			}
		}
	}

	/**
	 * 左上有关闭广告按钮，中间显示图片，底部有 下载，声音，刷新三个按钮
	 */
	public void buildFullLayout() {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		int density = dm.densityDpi;
		// Sizes scale linearly with densityDpi against 240, using integer arithmetic. At 480 dpi,
		// padding is 2, bottomOffset is 102 and controlPadding is 46; at 160 dpi they are 0, 34
		// and 15.
		padding = density * 1 / DisplayMetrics.DENSITY_HIGH;
		bottomOffset = 51 * density / DisplayMetrics.DENSITY_HIGH;
		int controlPadding = 23 * density / DisplayMetrics.DENSITY_HIGH;
		ControlClickListener clickHandler = new ControlClickListener(this);
		container = new FrameLayout(context);
		this.addView(container);
		// Setup full video area
		FrameLayout wrapFull = new FrameLayout(context);
		FrameLayout.LayoutParams wrapFullParams = new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// The close button added later sits at wrapFull's top-left corner, over the controlPadding
		// inset that wrapTop leaves around the media.
		wrapFullParams.gravity = Gravity.CENTER_HORIZONTAL;
		container.addView(wrapFull, wrapFullParams);
		LinearLayout wrapTop = new LinearLayout(context);
		wrapTop.setPadding(controlPadding, controlPadding, 0, 0);
		LinearLayout.LayoutParams adsParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout wrapMeida = new LinearLayout(context);
		wrapMeida.setPadding(padding, padding, padding, padding);
		wrapMeida.addView(imageView);

		wrapTop.addView(wrapMeida, adsParams);
		wrapFull.addView(wrapTop, adsParams);

		// Place image
		image.setAlpha(alpha);
		imageView.setImageDrawable(image);

		// Close Button
		//关闭
		ImageView closeButton = new ImageView(context);
		closeButton.setTag(tagClose);
		closeButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "close.dat"));
		closeButton.setOnClickListener(clickHandler);
		hideUntilDelay(closeButton);
		wrapFull.addView(closeButton, new FrameLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Setup Player Control Button
		LinearLayout wrapPlayer = new LinearLayout(context);
		wrapPlayer.setPadding(controlPadding, controlPadding, 0, 0);
		wrapPlayer.setGravity(Gravity.CENTER);
		//imageView下载
		ImageView downloadButton = new ImageView(context);
		//imageView刷新
		ImageView replayButton = new ImageView(context);
		//imageView声音
		soundButton = new ImageView(context);
		downloadButton.setTag(tagDownload);
		replayButton.setTag(tagReplay);
		soundButton.setTag(tagSoundOn);

		downloadButton.setOnClickListener(clickHandler);
		replayButton.setOnClickListener(clickHandler);
		soundButton.setOnClickListener(clickHandler);

		Drawable downloadIcon = FileBitmapLoader.loadDrawable(context, baseDir + "download.dat");
		//图片区域底部留出bottomOffset
		wrapFull.setPadding(0, 0, 0, bottomOffset);
		downloadButton.setImageDrawable(downloadIcon);
		replayButton.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "replay.dat"));

		LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		iconParams.gravity = Gravity.CENTER;
		//声音按钮
		if (cached && adInfo.mode == 1) {
			updateSoundIcon(true);
		} else {
			updateSoundIcon(false);
		}

		wrapPlayer.addView(soundButton, iconParams);
		//下载按钮及旋转进度图
		FrameLayout wrapDownload = new FrameLayout(context);
		FrameLayout.LayoutParams wrapDownloadLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapDownloadLayoutParams.gravity = Gravity.CENTER;

		ImageView roundProcess = new ImageView(context);
		roundProcess.setImageDrawable(FileBitmapLoader.loadDrawable(context, baseDir + "process.dat"));
		wrapDownload.addView(downloadButton, wrapDownloadLayoutParams);
		// Added after the download button, so the spinning process image is drawn on top of it,
		// both centred.
		wrapDownload.addView(roundProcess, wrapDownloadLayoutParams);
		// One full turn every 1500 ms around the image's own centre, at constant speed, repeating
		// with no end.
		RotateAnimation rotationAnim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotationAnim.setDuration(1500);
		rotationAnim.setInterpolator(new LinearInterpolator());
		rotationAnim.setRepeatCount(Animation.INFINITE);
		roundProcess.startAnimation(rotationAnim);
		wrapPlayer.addView(wrapDownload, iconParams);
		//刷新按钮
		wrapPlayer.addView(replayButton, iconParams);
		FrameLayout.LayoutParams wrapControlLayoutParams = new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		wrapControlLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		container.addView(wrapPlayer, wrapControlLayoutParams);
	}

	/**
	 * Check cache file availability
	 * @return 总是返回true
	 */
	public boolean checkCachedFile() {
		// cached is set only when the file exists; a missing file leaves the earlier value
		// untouched.
		File cacheFile = new File(filePath);
		if (cacheFile.exists()) {
			this.cached = true;
		}
		return true;
	}

	/**
	 * 外部调用
	 */
	public void releasePlayer() {
		// playState is left as it is, so after a release a state of 2 makes onSoundStateChanged
		// call playAudio, which prepares a new player and starts from the beginning.
		if (this.player != null) {
			this.player.release();
			player = null;
		}
	}

	public void pausePlayer() {
		// Requires cached. It sets state 2, which ReplayTask also checks, so a loop restart that
		// falls during a pause is paused again.
		if (cached && this.player != null) {
			this.player.pause();
			this.playState = 2;
		}
	}

	/**
	 * 点击图片,进入详细页
	 */
	public void openLandingPage() {
		// Passes 1 for landscape and 0 otherwise, together with the serialized ad.
		int screenOrder = landscape ? 1 : 0;
		MDActivity.start(context, screenOrder, adInfo.serialize());
	}
}
