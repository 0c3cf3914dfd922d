package cn.com.lorvavex;

import java.io.File;

/**
 * The app's own Application under Robolectric. Android always sets nativeLibraryDir, which
 * Fresco's SoLoader reads; Robolectric leaves it null, so it is filled before the real onCreate.
 */
public class TestApp extends MyApplication {
    @Override
    public void onCreate() {
        getApplicationInfo().nativeLibraryDir = new File(getFilesDir(), "lib").getPath();
        super.onCreate();
    }
}
