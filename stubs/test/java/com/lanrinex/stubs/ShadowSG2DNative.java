// Stand-in for the SG2D engine (the native library behind SG2DNative): a whole engine and
// renderer, not rebuilt. This Robolectric shadow hands out handles, counts frames and keeps the
// calls and input events it receives in `events`, where a test or a run reads them. The zip calls
// do their work for real with java.util.zip.
package com.lanrinex.stubs;

import android.app.Activity;
import android.view.View;

import com.lanrinex.sg2d.android.SG2DNative;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

@Implements(SG2DNative.class)
public class ShadowSG2DNative {
    public static final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    public static volatile int frames;
    public static volatile int draws;
    private static long nextHandle = 0x1000;

    public static void reset() {
        events.clear();
        frames = 0;
        draws = 0;
    }

    private static synchronized long handle() {
        return nextHandle++;
    }

    @Implementation
    public static long applicationInitialize(Activity activity, String appName, String resPath, String docPath, String cachePath) {
        long app = handle();
        events.add("applicationInitialize " + appName + " " + resPath + " " + docPath + " " + cachePath + " -> " + app);
        return app;
    }

    @Implementation
    public static void applicationExit(long app) { events.add("applicationExit " + app); }

    @Implementation
    public static void applicationPause(long app) { events.add("applicationPause " + app); }

    @Implementation
    public static void applicationResume(long app) { events.add("applicationResume " + app); }

    @Implementation
    public static void applicationRunFrame(long app, long renderWindow) { frames++; }

    @Implementation
    public static void renderDrawFrame(long renderWindow) { draws++; }

    @Implementation
    public static long renderSurfaceCreated(long app, int openglVersion, boolean depthAndStencil, boolean threadingRender) {
        long session = handle();
        events.add("renderSurfaceCreated " + app + " gles" + openglVersion + " -> " + session);
        return session;
    }

    @Implementation
    public static long windowInitialize(View view, long app, long session, int w, int h, float scale) {
        long window = handle();
        events.add("windowInitialize " + app + " " + session + " " + w + "x" + h + " -> " + window);
        return window;
    }

    @Implementation
    public static void windowReisze(long app, int w, int h, float scale) { events.add("windowReisze " + app + " " + w + "x" + h); }

    @Implementation
    public static void windowInputText(long app, String str) { events.add("windowInputText " + str); }

    @Implementation
    public static void windowKeyEvent(long app, int action, int code, int metaState, int repeatCount) {
        events.add("windowKeyEvent " + action + " " + code);
    }

    @Implementation
    public static void windowTouch(long app, int type, int pid, int[] point) {
        events.add("windowTouch " + type + " " + pid + " " + point[0] + "," + point[1]);
    }

    @Implementation
    public static boolean getZipLocalFileInfo(String zipPath, String fileName, SG2DNative.ZipLocalFileInfo info) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(fileName);
            if (entry == null) return false;
            info.uncompressedSize = entry.getSize();
            info.compressedSize = entry.getCompressedSize();
            info.compressType = entry.getMethod();
            info.crc32 = entry.getCrc();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    @Implementation
    public static boolean uncompressZipFile(String zipPath, String srcFile, String outPath, SG2DNative.JNIProgressDialog dialog) {
        try (ZipFile zip = new ZipFile(zipPath)) {
            ZipEntry entry = zip.getEntry(srcFile);
            if (entry == null) return false;
            File out = new File(outPath);
            out.getParentFile().mkdirs();
            long total = entry.getSize(), done = 0;
            try (InputStream in = zip.getInputStream(entry); OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[64 * 1024];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                    done += n;
                    if (dialog != null && !dialog.onProgress((int) done, (int) total)) return false;
                }
            }
            events.add("uncompressZipFile " + srcFile + " -> " + outPath);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
