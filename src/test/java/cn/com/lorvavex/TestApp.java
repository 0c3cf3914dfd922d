package cn.com.lorvavex;

import java.io.File;

/**
 * The app's own Application under Robolectric. Android always sets nativeLibraryDir, which
 * Fresco's SoLoader reads; Robolectric leaves it null, so it is filled before the real onCreate.
 * The stand-in server starts first, so the app's server settings point at it before app code runs.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        AppTest.server();
        getApplicationInfo().nativeLibraryDir = new File(getFilesDir(), "lib").getPath();
        super.onCreate();
    }
}
