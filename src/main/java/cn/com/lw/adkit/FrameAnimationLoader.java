/*
 * Builds frame-by-frame AnimationDrawable sequences from image files on external storage, with one
 * loader per animation, and getAnimation picks a loader from an integer state and the current
 * SpriteWindow.themeIndex. Every loader first checks that external storage is mounted. It then
 * resolves each file it needs under one directory, made of the external storage root,
 * ConfigKeys.appDir and dirPath. It returns null as soon as one file is missing, so the caller
 * gets either a complete sequence or nothing. Frames are added in a fixed order with durations in
 * milliseconds, and the same file is often repeated to form loops. getFrameWidth and
 * getFrameHeight return the size values that go with each state.
 */
package cn.com.lw.adkit;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import cn.com.lw.adk.c.BitmapDrawables;
import cn.com.lw.adk.c.BitmapLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * Holds the Context passed to the bitmap loaders. One shared instance comes from getInstance, but
 * the public constructor also allows separate instances, each with its own context.
 */
public class FrameAnimationLoader {

	/**
	 * Set by the first getInstance call and kept in this static field, so later calls return the
	 * same object.
	 */
	private static FrameAnimationLoader instance;
	/**
	 * Passed to every BitmapLoader.loadDrawable and BitmapDrawables.getDrawable call, so all
	 * frames resolve against the context given when this instance was built.
	 */
	private Context context;
	/**
	 * Directory fragment placed after ConfigKeys.appDir in every path. The trailing slash
	 * separates it from the file base name, so base name "exit" with index 2 becomes dirPath +
	 * "exit2" + ConfigKeys.imageExt.
	 */
	public static final String dirPath = ConfigKeys.animDir + "/";
	private AnimationDrawable cachedDrawableB = null;
	private AnimationDrawable cachedDrawableC = null;

	public FrameAnimationLoader(Context context) {
		this.context = context;
	}

	/**
	 * Lazy singleton: the context argument is used only on the first call. A later call with
	 * another context still gets the instance bound to the first one.
	 */
	public static FrameAnimationLoader getInstance(Context context) {
		if (instance == null) {
			instance = new FrameAnimationLoader(context);
		}
		return instance;
	}

	/**
	 * Appends a frame only when a drawable was obtained. A null from BitmapLoader or
	 * BitmapDrawables drops that frame and shortens the sequence, instead of passing null to
	 * AnimationDrawable.addFrame.
	 */
	private void addFrame(AnimationDrawable d, Drawable bmp, int duration) {
		if (bmp != null) {
			d.addFrame(bmp, duration);
		}
	}
	
	/**
	 * Only the fully mounted state counts. Any other storage state, such as read-only or
	 * unmounted, makes every loader in this class return null.
	 */
	private boolean isSdCardMounted(){
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * 加载下载动画
	 */
	private AnimationDrawable loadDownloadAnimation() {
		// Needs download1 to download3 plus default. A missing file returns null before any frame
		// is requested from BitmapLoader.
		if(isSdCardMounted()){
			// Each call builds a new drawable and asks BitmapLoader for every frame again; no
			// result is kept between calls.
			AnimationDrawable drawable = new AnimationDrawable();
			// Looping: after the last frame, playback restarts at the first.
			drawable.setOneShot(false);
			// Files are stored by position: index 0 to 2 are download1 to download3 and index 3 is
			// default. The addFrame calls below depend on this order.
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "download" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Three rounds of indexes 0, 1, 2, 1 at 150 ms give 12 frames and 1800 ms. Default
			// then holds for 2500 ms, so one cycle is 13 frames and 4300 ms.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 150);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	/**
	 * Uses the same file layout and frame order as the download sequence, but with poor1 to poor3.
	 */
	private AnimationDrawable loadPoorAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			// One-shot: playback stops on the last frame, the default image shown for 2500 ms,
			// instead of restarting.
			drawable.setOneShot(true);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "poor" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Four frames per round, three rounds, each at 150 ms, so 1800 ms pass before the
			// closing frame.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 150);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	/**
	 * Mode 1 reads the kumei_start set and ends on the drawable BitmapDrawables returns for 37.
	 * Any other mode reads start1 to start11 plus default.
	 */
	private AnimationDrawable loadStartAnimation(int mode) {
		if(isSdCardMounted()){
			AnimationDrawable drawable = null;
			if (mode == 1) {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// The five collection loops build a 14-entry list whose index order is the play
				// order: files 1, 2, 3, 4, 5, 4, 6, 7, 8, 7, 8, 7, 8, 9. Each file is checked for
				// existence again every time it reappears.
				for (int i = 1; i <= 5; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_start" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// kumei_start4 is checked again and appended, so it plays a second time right
				// after kumei_start5.
				temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
						+ dirPath + "kumei_start4" + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
				for (int i = 6; i <= 8; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_start" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// Files 7 and 8 are appended once more, then the next loop adds 7, 8 and 9. The
				// tail therefore alternates 7 and 8 before ending on 9.
				for (int i = 7; i <= 8; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_start" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				for (int i = 7; i <= 9; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_start" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// Every listed file plays for 100 ms, so the file part lasts 14 × 100 = 1400 ms
				// before the closing 2000 ms frame, giving 3400 ms per cycle.
				for (int i = 0; i < frames.size(); ++i) {
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(i)
							.getAbsolutePath()), 100);
				}
				// If BitmapDrawables returns null for 37, addFrame skips it and the cycle ends on
				// kumei_start9 instead.
				addFrame(drawable, BitmapDrawables.getDrawable(context, 37), 2000);
				return drawable;
			} else {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// The eleven numbered files take indexes 0 to 10, and default takes index 11.
				for (int i = 1; i <= 11; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "start" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
						+ dirPath + "default" + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
				// Indexes 0 to 8 play in order, then 7 and 8 repeat, all at 100 ms: 11 frames and
				// 1100 ms.
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(6)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(7)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(8)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(7)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(8)
						.getAbsolutePath()), 100);
				// A fast 10 ms run over indexes 9, 10, 9, 10, 10, 10 lasts 60 ms in total. The
				// repeated index 10 only lengthens how long that image shows.
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(9)
						.getAbsolutePath()), 10);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(10)
						.getAbsolutePath()), 10);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(9)
						.getAbsolutePath()), 10);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(10)
						.getAbsolutePath()), 10);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(10)
						.getAbsolutePath()), 10);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(10)
						.getAbsolutePath()), 10);
				// Default closes the cycle for 2500 ms, making 1100 + 60 + 2500 = 3660 ms per
				// loop.
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(11)
						.getAbsolutePath()), 2500);
				return drawable;
			}
		}
		return null;
	}

	private AnimationDrawable loadExitAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			// Needs exit1 to exit6, and default then sits at index 6.
			for (int i = 1; i <= 6; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "exit" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Order 0, 1, 2, 1, 3, 4, 5 at 100 ms each takes 700 ms. Default then shows for 2500
			// ms, giving 3200 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
					.getAbsolutePath()), 100);
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(6).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadEatAnimation(int mode) {
		if(isSdCardMounted()){
			AnimationDrawable drawable;
			if (mode == 1) {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// Mode 1 needs only kumei_eat1 to kumei_eat3; no default file is checked in this
				// branch.
				for (int i = 1; i <= 3; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_eat" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// Two rounds of 0, 1, 0, 2 plus a closing 0 give nine frames at 100 ms, 900 ms in
				// all. A 30000 ms hold on the drawable for 37 follows, so the short motion repeats
				// about every 30.9 s.
				for(int i=0;i<2;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),100);
				}
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
				addFrame(drawable, BitmapDrawables.getDrawable(context, 37),30000);
				return drawable;
			} else {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// Other modes need eat1 to eat3 and default, with default at index 3.
				for (int i = 1; i <= 3; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "eat" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
						+ dirPath + "default" + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
				// Each round plays 0 at 200 ms, 1 at 100, 2 at 200 and 1 at 100, so three rounds
				// make 1800 ms. The default frame then holds for 30000 ms, giving 31800 ms per
				// cycle.
				for (int i = 0; i < 3; ++i) {
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
							.getAbsolutePath()), 200);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
							.getAbsolutePath()), 100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
							.getAbsolutePath()), 200);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
							.getAbsolutePath()), 100);
				}
				addFrame(drawable,
						BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
						30000);
				return drawable;
			}
		}
		return null;
	}

	private AnimationDrawable loadMonAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "mon" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Three rounds of 0, 1, 2, 1 at 100 ms take 1200 ms, then default at index 3 shows for
			// 2500 ms: 3700 ms per cycle.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadUpingAnimation(int mode) {
		if(isSdCardMounted()){
			AnimationDrawable drawable = null;
			if (mode == 1) {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// Mode 1 needs kumei_uping1 to kumei_uping5 and no default file.
				for (int i = 1; i <= 5; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_uping" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// Three lead-in frames at 500, 100 and 200 ms play once per cycle, before the long
				// alternation.
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),500);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),200);
				// The loop is unrolled into 100 rounds of indexes 3 and 4 at 200 ms. The drawable
				// therefore holds 203 frames, one cycle lasts 800 + 100 × 400 = 40800 ms, and
				// BitmapLoader.loadDrawable is called once for each of those frames.
				for(int i=0;i<100;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),200);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4).getAbsolutePath()),200);
				}
				return drawable;
			} else {
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				// Other modes need uping1 to uping6, again with no default file.
				for (int i = 1; i <= 6; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "uping" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),500);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),200);
				// Three alternating files give 100 × 3 = 300 looped frames, 303 in all. One cycle
				// takes 800 + 100 × 600 = 60800 ms.
				for(int i=0;i<100;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),200);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4).getAbsolutePath()),200);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5).getAbsolutePath()),200);
				}
				return drawable;
			}
		}
		return null;
	}

	private AnimationDrawable loadTueAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "tue" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Three rounds of 0, 1, 2 at 150 ms, without stepping back to index 1, take 1350 ms.
			// Default then shows for 2500 ms: 3850 ms per cycle.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 150);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 150);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadWedAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			// Six numbered files come first, then default at index 6.
			for (int i = 1; i <= 6; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "wed" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// All six files play in order three times at 100 ms, 18 frames and 1800 ms. Default
			// then shows for 2500 ms: 4300 ms per cycle.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
						.getAbsolutePath()), 100);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(6).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadThurAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "thur" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Same pattern and timing as loadMonAnimation but with the thur files: 3700 ms per
			// cycle.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadFriAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "fri" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Three rounds of 0, 1, 2, 1 at 100 ms take 1200 ms.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
			}
			// Unlike the other weekday loaders, the default frame here lasts only 100 ms, so one
			// cycle is 1200 + 100 = 1300 ms.
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					100);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadSatAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "sat" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Three rounds of 0, 1, 2 at 100 ms take 900 ms, then default shows for 2500 ms: 3400
			// ms per cycle.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadSunAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "sun" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Same timing as loadSatAnimation, but with the sun files.
			for (int i = 0; i < 3; ++i) {
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
						.getAbsolutePath()), 100);
				addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
						.getAbsolutePath()), 100);
			}
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					2500);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadSmileAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			// Needs smile1 to smile4 only; no default file is checked.
			for (int i = 1; i <= 4; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "smile" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			// Two 5000 ms holds surround a 50 + 50 ms transition, giving 10100 ms per cycle.
			// Because the drawable loops, smile4 is followed directly by smile1.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),5000);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),5000);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadBrushAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "brush" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// 200, 100 and 100 ms of motion, then default held for 30000 ms: 30400 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 200);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 100);
			addFrame(drawable,
					BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),
					30000);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadTiredAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			// Needs tired1 to tired4, so default lands at index 4.
			for (int i = 1; i <= 4; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "tired" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Durations 500, 100, 1000 and 100 ms, then default at index 4 for 30000 ms: 31700 ms
			// per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),500);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),1000);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4).getAbsolutePath()),30000);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadSleepAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 2; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "sleep" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Two 100 ms frames, then default at index 2 for 30000 ms.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),30000);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadEarlyAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "early" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// early2 appears twice at 10 ms around the 350 ms early3, giving the order 1, 2, 3, 2
			// and then default. One cycle is 200 + 10 + 350 + 10 + 30000 = 30570 ms.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),200);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),10);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),350);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),10);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3).getAbsolutePath()),30000);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadGlassAnimation() {
		if(isSdCardMounted()){
			// setOneShot is not called here, so looping follows AnimationDrawable's default
			// setting.
			AnimationDrawable drawable = new AnimationDrawable();
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 5; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "glass" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Five frames at 50 ms each make 250 ms per pass.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
					.getAbsolutePath()), 50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
					.getAbsolutePath()), 50);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadXmanAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 7; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "xman" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Durations 100, 100, 100, 100, 50, 300 and 100 ms over xman1 to xman7 make 850 ms per
			// cycle, with no long resting frame.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
					.getAbsolutePath()), 50);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
					.getAbsolutePath()), 300);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(6)
					.getAbsolutePath()), 100);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadXmasAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);

			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 6; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "xmas" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// The first and last of the six files show for 200 ms and the four in between for 100
			// ms: 800 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 200);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
					.getAbsolutePath()), 200);
			return drawable;
		}
		return null;
	}

	private AnimationDrawable loadNewyearAnimation() {
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);

			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 7; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "newyear" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Seven files at 100 ms each make 700 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(3)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(4)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(5)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(6)
					.getAbsolutePath()), 100);
			return drawable;
		}
		return null;
	}

	public AnimationDrawable loadLightAnimation(){
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);

			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 1; i <= 2; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "light" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			temp = new File(Environment.getExternalStorageDirectory() + "/" + ConfigKeys.appDir
					+ dirPath + "default" + ConfigKeys.imageExt);
			if (temp.exists()) {
				frames.add(temp);
			} else {
				return null;
			}
			// Two frames alternate at 100 ms, 200 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0)
					.getAbsolutePath()), 100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1)
					.getAbsolutePath()), 100);
			return drawable;
		}
		return null;
	}
	
	/**
	 * 获取合适的动画
	 */
	public AnimationDrawable getAnimation(int state){
		// Stays null, and is returned as null, when the active branch has no match for the state
		// or when the chosen loader finds storage unmounted or a file missing. Callers must handle
		// null.
		AnimationDrawable obj = null;
		// Theme 1 maps only five groups of states and sends every other value to
		// loadNomalAnimation, including 2, 102 and 105. The mode passed to the loaders is
		// themeIndex itself, so here they always take their mode 1 branch.
		if(SpriteWindow.themeIndex == 1){
			if(state == 1){
				obj = loadStartAnimation(SpriteWindow.themeIndex);
			} else if(state == 32 || state == 34 || state == 37){
				obj = loadEatAnimation(SpriteWindow.themeIndex);
			} else if(state == 103){
				obj = loadGlassAnimation();
			}  else if(state == 104){
				obj = loadLightAnimation();
			} else if(state == 101){
				obj = loadUpingAnimation(SpriteWindow.themeIndex);
			} else{
				obj = loadNomalAnimation();
			}
		} else{
			// Other themes dispatch on the exact state. Loaders that take a mode receive a
			// themeIndex other than 1 and so use their second branch. An unlisted state yields
			// null.
			switch(state){
			case 1://开机
				obj = loadStartAnimation(SpriteWindow.themeIndex);
				break;
			case 2://下载
				obj = loadDownloadAnimation();
				break;
			case 3:
				obj = loadExitAnimation();
				break;
			case 11://星期天
				obj = loadSunAnimation();
				break;
			case 12://星期一
				obj = loadMonAnimation();
				break;
			case 13://星期二
				obj = loadTueAnimation();
				break;
			case 14://星期三
				obj = loadWedAnimation();
				break;
			case 15://星期四
				obj = loadThurAnimation();
				break;
			case 16://星期五
				obj = loadFriAnimation();
				break;
			case 17://星期六
				obj = loadSatAnimation();
				break;
			case 31://刷牙
				obj = loadBrushAnimation();
				break;
			// 32, 34 and 37 select the same eat sequence, as they do under theme 1.
			case 32:
				obj = loadEatAnimation(SpriteWindow.themeIndex);
				break;
			case 33:
				// 33 and 36 both select the smile sequence.
				obj = loadSmileAnimation();
				break;
			case 34:
				obj = loadEatAnimation(SpriteWindow.themeIndex);
				break;
			case 35://累了
				obj = loadTiredAnimation();
				break;
			case 36:
				obj = loadSmileAnimation();
				break;
			case 37:
				obj = loadEatAnimation(SpriteWindow.themeIndex);
				break;
			case 38:
				obj = loadPoorAnimation();
				break;
			case 39://睡觉
				obj = loadSleepAnimation();
				break;
			case 40:
				obj = loadEarlyAnimation();
				break;
			// Here 101 reaches the second branch of loadUpingAnimation, the uping1 to uping6 set,
			// because themeIndex is not 1.
			case 101:
				obj = loadUpingAnimation(SpriteWindow.themeIndex);
				break;
			case 102://随机动画
				// nextInt() % 10 lies in -9..9, so the absolute value is 0..9. Values 0 to 2 (3 in
				// 10) try xmas first, 3 to 5 try xman first, and 6 to 9 (4 in 10) try newyear
				// first. For example, -7 gives 7 and starts with newyear.
				int index = Math.abs(new Random().nextInt() % 10);
				if(index < 3){
					obj = loadXmasAnimation();
					// Each fallback runs only when the loader before it returned null, so a
					// missing set is skipped. The result is null only when all three sets fail.
					if(obj == null){
						obj = loadNewyearAnimation();
					}
					if(obj == null){
						obj = loadXmanAnimation();
					}
				} else if(index >= 3 && index < 6){
					obj = loadXmanAnimation();
					if(obj == null){
						obj = loadXmasAnimation();
					}
					if(obj == null){
						obj = loadNewyearAnimation();
					}
				} else{
					obj = loadNewyearAnimation();
					if(obj == null){
						obj = loadXmasAnimation();
					}
					if(obj == null){
						obj = loadXmanAnimation();
					}
				}
				break;
			case 103:
				obj = loadGlassAnimation();
				break;
			case 104:
				obj = loadLightAnimation();
				break;
			// 105 exists only in this branch; under theme 1 it falls through to
			// loadNomalAnimation.
			case 105:
				obj = loadUpingLateAnimation();
				break;
			default:
				obj = null;
				break;
			}
		}
		return obj;
	}
	
	/**
	 * Reuses uping4 to uping6 as a bare 300 ms loop with no lead-in frames. No default file is
	 * needed.
	 */
	public AnimationDrawable loadUpingLateAnimation(){
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			for (int i = 4; i <= 6; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "uping" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),100);
			
			return drawable;
		}
		return null;
	}
	
	public AnimationDrawable loadWaveLeftAnimation(int mode){
		if(isSdCardMounted()){
			AnimationDrawable drawable;
			// Mode 1 adds frames while it checks files, so a missing kumei_wave_left file discards
			// a partly built drawable and returns null.
			if(mode == 1){
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				// The sequence opens and closes on the drawable BitmapDrawables gives for 35. The
				// closing frame holds for 30000 ms.
				addFrame(drawable, BitmapDrawables.getDrawable(context, 35),100);
				File temp;
				for(int i=2;i<=3;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_wave_left" + i + ConfigKeys.imageExt);
					if(temp.exists()){
						addFrame(drawable, BitmapLoader.loadDrawable(context, temp.getAbsolutePath()), 100);
					} else{
						return null;
					}
				}
				// The second loop checks and adds files 2 and 3 again, so the order is 35, 2, 3,
				// 2, 3, 35. That is 500 ms of motion per cycle plus the 30000 ms hold.
				for(int i=2;i<=3;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_wave_left" + i + ConfigKeys.imageExt);
					if(temp.exists()){
						addFrame(drawable, BitmapLoader.loadDrawable(context, temp.getAbsolutePath()),100);
					} else{
						return null;
					}
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 35),30000);
				return drawable;
			} else{
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				// Other modes collect blink_left1 at index 0 and wave_left1 and wave_left2 at
				// indexes 1 and 2 before adding any frame.
				List<File> frames = new ArrayList<File>();
				File temp;
				// This loop runs once, for blink_left1 only.
				for (int i = 1; i <= 1; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "blink_left" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				for(int i=1;i<=2;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "wave_left" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				// Two blinks alternate blink_left1 at 100 ms with the drawable for 19 at 200 ms.
				// That drawable then holds for 30000 ms.
				for(int i=0;i<2;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
					addFrame(drawable, BitmapDrawables.getDrawable(context, 19),200);
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 19),30000);
				// Three rounds of wave_left1 and wave_left2 at 100 ms take 600 ms, followed by
				// another 30000 ms hold. One cycle is 12 frames and 61200 ms.
				for(int i=0;i<3;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),100);
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 19),30000);
				return drawable;
			}
		}
		return null;
	}
	
	public AnimationDrawable loadNomalAnimation(){
		if(isSdCardMounted()){
			AnimationDrawable drawable = new AnimationDrawable();
			drawable.setOneShot(false);
			List<File> frames = new ArrayList<File>();
			File temp;
			// Needs only kumei_nomal2 and kumei_nomal3, stored at indexes 0 and 1.
			for (int i = 2; i <= 3; ++i) {
				temp = new File(Environment.getExternalStorageDirectory() + "/"
						+ ConfigKeys.appDir + dirPath + "kumei_nomal" + i + ConfigKeys.imageExt);
				if (temp.exists()) {
					frames.add(temp);
				} else {
					return null;
				}
			}
			// Alternates the two files twice at 100 ms, then holds the drawable for 37 for 30000
			// ms: 30400 ms per cycle.
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
			addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
			addFrame(drawable, BitmapDrawables.getDrawable(context, 37),30000);
			return drawable;
		}
		return null;
	}
	
	public AnimationDrawable loadWaveRightAnimation(int mode){
		if(isSdCardMounted()){
			AnimationDrawable drawable;
			// Mirrors loadWaveLeftAnimation with the right-hand files. Mode 1 uses the drawable
			// for 36 and other modes use the drawable for 20, with the same timings.
			if(mode == 1){
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				addFrame(drawable, BitmapDrawables.getDrawable(context, 36),100);
				File temp;
				for(int i=2;i<=3;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_wave_right" + i + ConfigKeys.imageExt);
					if(temp.exists()){
						addFrame(drawable, BitmapLoader.loadDrawable(context, temp.getAbsolutePath()), 100);
					} else{
						return null;
					}
				}
				// Files 2 and 3 are checked and added a second time, so a failure here also
				// returns null after some frames were already added.
				for(int i=2;i<=3;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "kumei_wave_right" + i + ConfigKeys.imageExt);
					if(temp.exists()){
						addFrame(drawable, BitmapLoader.loadDrawable(context, temp.getAbsolutePath()),100);
					} else{
						return null;
					}
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 36),30000);
				return drawable;
			} else{
				drawable = new AnimationDrawable();
				drawable.setOneShot(false);
				List<File> frames = new ArrayList<File>();
				File temp;
				for (int i = 1; i <= 1; ++i) {
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "blink_right" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				for(int i=1;i<=2;++i){
					temp = new File(Environment.getExternalStorageDirectory() + "/"
							+ ConfigKeys.appDir + dirPath + "wave_right" + i + ConfigKeys.imageExt);
					if (temp.exists()) {
						frames.add(temp);
					} else {
						return null;
					}
				}
				for(int i=0;i<2;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(0).getAbsolutePath()),100);
					addFrame(drawable, BitmapDrawables.getDrawable(context, 20), 200);
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 20),30000);
				for(int i=0;i<3;++i){
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(1).getAbsolutePath()),100);
					addFrame(drawable, BitmapLoader.loadDrawable(context, frames.get(2).getAbsolutePath()),100);
				}
				addFrame(drawable, BitmapDrawables.getDrawable(context, 20),30000);
				return drawable;
			}
		}
		return null;
	}
	
	/**
	 * Returns a width for a state value and ignores the theme. It is 73 unless the state is 101,
	 * 102, 103, 104 or 105.
	 */
	public int getFrameWidth(int state){
		int x = 73;
		switch(state){
		case 103:
			x = 219;
			break;
		case 102:
			x = 480;
			break;
		case 104:
			x = 480;
			break;
		case 101:
			x = 150;
			break;
		case 105:
			x = 150;
			break;
		}
		return x;
	}

	/**
	 * Height counterpart of getFrameWidth, using the same state cases and a default of 100. For
	 * example, state 102 gives 480 by 550, and states 101 and 105 both give 150 by 151.
	 */
	public int getFrameHeight(int state){
		int y = 100;
		switch(state){
		case 103:
			y = 102;
			break;
		case 102:
			y = 550;
			break;
		case 104:
			y = 282;
			break;
		case 101:
			y = 151;
			break;
		case 105:
			y = 151;
			break;
		}
		return y;
	}
}
