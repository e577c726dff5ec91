package android.app.wallpaper;

/** Robolectric 4.18.1's ShadowWallpaperManager names this SDK 36 class; android-all 35 lacks it. */
public class WallpaperDescription {
}
