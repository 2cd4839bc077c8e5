// Stand-in for the host, on the test class path only: an empty class of an SDK 36 name that
// Robolectric's WallpaperManager shadow refers to, so that WallpaperManager loads under SDK 35.
package android.app.wallpaper;

public final class WallpaperDescription {
}
