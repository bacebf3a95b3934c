package com.cydator.sdk.gamehelper;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.cydator.sdk.gamehelper.widget.ReflectResource;
import com.cydator.sdk.gamehelper.widget.SpeedViewDailog;

import java.lang.ref.WeakReference;

/** The float ball over the game's activity; tapping it opens the speed dialog. */
public class HelperControl {
    private static final String DIALOG_TAG = "gamehelper_speed";
    private static HelperControl instance;

    private boolean showBall = false;
    private WeakReference<Activity> activityRef = new WeakReference<>(null);
    private ImageView ball;

    public static synchronized HelperControl getInstance() {
        if (instance == null) {
            instance = new HelperControl();
        }
        return instance;
    }

    public void setShowBall(boolean showBall) {
        this.showBall = showBall;
        // Hiding only detaches the ball. Once showing is allowed again, the next showFloat builds
        // a new one.
        if (!showBall && ball != null && ball.getParent() != null) {
            ((ViewGroup) ball.getParent()).removeView(ball);
        }
    }

    /** Shows the ball over the activity, once allowed by setShowBall; openDialog also opens the dialog. */
    public void showFloat(final Activity activity, boolean openDialog) {
        if (!showBall || activity == null) {
            return;
        }
        // SpUtil needs a context before any setting is read or written.
        SpUtil.init(activity);
        // A new ball is built only when the activity changed or the old ball is detached.
        // Otherwise repeated calls reuse it and add no second ball.
        if (activityRef.get() != activity || ball == null || ball.getParent() == null) {
            // Taken off the previous activity's views so it is not left behind there.
            if (ball != null && ball.getParent() != null) {
                ((ViewGroup) ball.getParent()).removeView(ball);
            }
            ball = new ImageView(activity);
            ball.setImageResource(ReflectResource.getInstance(activity).getDrawableId("gamehelper_icon_window_status_logo"));
            ball.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ball is rebuilt for each activity, so a tap opens the dialog on the
                    // activity that shows it.
                    openDialog(activity);
                }
            });
            activity.addContentView(ball, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
            // Held weakly, so a finished activity can still be collected.
            activityRef = new WeakReference<>(activity);
        }
        if (openDialog) {
            openDialog(activity);
        }
    }

    private void openDialog(Activity activity) {
        // The tag check keeps repeated taps from stacking dialogs.
        if (activity.getFragmentManager().findFragmentByTag(DIALOG_TAG) == null) {
            new SpeedViewDailog().show(activity.getFragmentManager(), DIALOG_TAG);
        }
    }

    /** Shows the ball again when the game comes back in another activity. */
    public void handleActivityRestart(Activity activity) {
        showFloat(activity, false);
    }
}
