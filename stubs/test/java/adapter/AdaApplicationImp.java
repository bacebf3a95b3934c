package adapter;

import android.content.Context;
import android.view.SurfaceView;

/** Test double of an Ada game: its surface view has the one wait(long) method AdaHook looks for. */
public class AdaApplicationImp {
    public static class GameSurface extends SurfaceView {
        public GameSurface(Context context) {
            super(context);
        }

        public void waitFrame(long millis) {
        }
    }

    GameSurface surface;
}
