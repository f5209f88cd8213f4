package selratia.android;

/**
 * The App that Robolectric starts in the tests and in Start (Robolectric takes a class named Test + the
 * application's name in its place). A device gives every app a native library folder; Robolectric leaves
 * ApplicationInfo.nativeLibraryDir unset, and Fresco's native loader (SoLoader), which App.onCreate starts,
 * fails on that. This gives it an empty folder, as an app with no native libraries of its own has.
 */
public class TestApp extends App {

    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = getDir("lib", MODE_PRIVATE).getPath();
        super.onCreate();
    }
}
