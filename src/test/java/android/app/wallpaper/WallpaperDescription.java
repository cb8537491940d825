package android.app.wallpaper;

/** Robolectric's wallpaper shadow names this class, which SDK 35 lacks; it only has to load. */
public class WallpaperDescription {
}
