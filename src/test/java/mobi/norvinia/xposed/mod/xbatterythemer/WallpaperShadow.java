package mobi.norvinia.xposed.mod.xbatterythemer;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWallpaperManager;

/** The device's part that Robolectric lacks: the wallpaper set as a bitmap is read back as one. */
@Implements(WallpaperManager.class)
public class WallpaperShadow extends ShadowWallpaperManager {
	@Implementation
	protected Drawable getDrawable() {
		Bitmap bitmap = getBitmap(WallpaperManager.FLAG_SYSTEM);
		return bitmap == null ? null : new BitmapDrawable(bitmap);
	}
}
