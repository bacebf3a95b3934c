/*
 * Shows a dialog for choosing and toggling a game speed multiplier. The layout, drawables and
 * widgets are looked up by name through ReflectResource, and the chosen position is kept in
 * SpUtil. Positions 0 to 10 sit at seek-bar progress 5, 15, ..., 105 on a 0..110 bar. They map to
 * multiplier x0.5 for position 0 and xN otherwise. The minus and plus buttons and the seek bar
 * change the position, and the play button toggles whether speeding is enabled. While speeding is
 * enabled, every position change is pushed to GameHelper through postSpeed and startSpeed, and
 * startSpeed checks for a token first.
 */
package com.cydator.sdk.gamehelper.widget;

import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.cydator.sdk.TokenManager;
import com.cydator.sdk.base.GameSpeederInnerLog;
import com.cydator.sdk.base.GameSpeederLog;
import com.cydator.sdk.gamehelper.GameHelper;
import com.cydator.sdk.gamehelper.SpUtil;

import java.lang.reflect.Method;

public class SpeedViewDailog extends DialogFragment {
    private Context mContext;
    private View view;
    private ImageView speed_less, speed_plus;
    private ViewGroup container_speed_less, container_speed_plus;
    private SeekBar seekBar_process;
    private TextView speed_max, speed_desc;
    private ImageView speed_start;
    /**
     * Current speed position, from 0 to maxPositon. It is restored from SpUtil in initView and
     * kept in step with the seek bar and the label.
     */
    private int postion;
    /**
     * Progress units per position. Position p sits at progress p*10 + 5, the centre of its band.
     */
    private int seek_float = 10;
    /**
     * Half-band offset. It is also added twice to the bar's max, giving 10*10 + 2*5 = 110.
     */
    private int start_float = 5;
    private int maxPositon = 10;
    private DissClick click;
    /**
     * Set in getAndroiodScreenProperty to 90% of the shorter screen side. It is used for the
     * dialog width and the top-row margins.
     */
    private int dialog_width;
    private int current_width;
    private LinearLayout toplayout;
    private ReflectResource resource;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.mContext = getActivity();
        // This must run before any lookup below, because it creates the ReflectResource those
        // lookups use.
        init(getActivity());
        view = resource.getLayoutView("gamehelper_layout_main_accelerate");
        getDialog().getWindow().setBackgroundDrawable(resource.getDrawable("gamehelper_layout_main_accelerate"));
        getDialog().setCanceledOnTouchOutside(true);
        // Clearing this flag lets the dialog window interact with the soft keyboard as normal.
        getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        initView();
        return view;
    }

    private void initView() {
        toplayout = (LinearLayout) resource.getWidgetView(view,"gamehelper_toplayout");
        container_speed_less = (ViewGroup) resource.getWidgetView(view,"gamehelper_images_accelerate_less");
        // The container takes the clicks. The image is taken as its first child only so its
        // drawable can be set below.
        speed_less = (ImageView) container_speed_less.getChildAt(0);
        container_speed_plus = (ViewGroup) resource.getWidgetView(view,"gamehelper_images_accelerate_plus");
        speed_plus = (ImageView)container_speed_plus.getChildAt(0);
        seekBar_process = (SeekBar) resource.getWidgetView(view,"gamehelper_id_seekbar_process");
        speed_max = (TextView) resource.getWidgetView(view,"gamehelper_text_speed_max");
        speed_start = (ImageView) resource.getWidgetView(view,"gamehelper_images_play_accelerate");
        speed_desc = (TextView) resource.getWidgetView(view,"gamehelper_speed_desc_text");

        speed_less.setImageResource(resource.getDrawableId("gamehelper_images_accelerate_less"));
        speed_plus.setImageResource(resource.getDrawableId("gamehelper_images_accelerate_plus"));
        // The stored enabled state picks the icon: the download icon while speeding is on, the
        // play icon while it is off.
        if (SpUtil.getIsEnableSpeed()) {
            speed_start.setImageResource(resource.getDrawableId("gamehelper_icon_download"));
        } else {
            speed_start.setImageResource(resource.getDrawableId("gamehelper_icon_play"));
        }
        seekBar_process.setMax(maxPositon * seek_float + start_float * 2);
        // 常规加速器
        setProgressDrawable(seekBar_process, resource.getDrawableId("gamehelper_seekbar_bg"));

        postion = SpUtil.getIntSpeed();
        // The seek-bar listener is not attached yet at this point, so restoring the position does
        // not fire onProgressChanged.
        setSeekProcess(postion);
        // If speeding was left enabled, postSpeed reapplies the stored position's multiplier
        // straight away.
        postSpeed(speed_max, postion);
        container_speed_less.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TokenManager.hasToken()) {
                    GameSpeederInnerLog.i("no token");
                    return;
                }
                // Position 0 (x0.5) is the floor, so further presses are ignored.
                if (postion <= 0) {
                    return;
                }
                postion = postion - 1;
                SpUtil.setIntSpeed(postion);
                setSeekProcess(postion);
                postSpeed(speed_max, postion);
            }
        });
        container_speed_plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TokenManager.hasToken()) {
                    GameSpeederInnerLog.i("no token");
                    return;
                }
                // maxPositon (10, shown as x10) is the ceiling.
                if (postion >= maxPositon) {
                    return;
                }
                postion = postion + 1;
                SpUtil.setIntSpeed(postion);
                setSeekProcess(postion);
                postSpeed(speed_max, postion);
            }
        });
        seekBar_process.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Integer division truncates before Math.round sees the value. For example,
                // progress 27 gives (27-5)/10 = 2, and progress 0 to 14 all give 0.
                postion = Math.round((progress - start_float) / seek_float);
                postion = Math.min(Math.max(0, postion), maxPositon);
                // Snaps the thumb back to the centre of the position. The snapped progress maps to
                // the same position, so the callback settles. A position reached by dragging is
                // stored like one reached by the buttons.
                SpUtil.setIntSpeed(postion);
                setSeekProcess(postion);
                postSpeed(speed_max, postion);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        speed_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TokenManager.hasToken()) {
                    GameSpeederInnerLog.i("no token");
                    return;
                }
                // Disabling only calls setEnable(false) and leaves the multiplier alone. Enabling
                // also applies the current position's multiplier at once.
                if (SpUtil.getIsEnableSpeed()) {
                    SpUtil.setIsEnableSpeed(false);
                    GameHelper.getInstance().setEnable(false);
                    speed_start.setImageResource(resource.getDrawableId("gamehelper_icon_play"));
                } else {
                    SpUtil.setIsEnableSpeed(true);
                    GameHelper.getInstance().setEnable(true);
                    startSpeed(postion);
                    speed_start.setImageResource(resource.getDrawableId("gamehelper_icon_download"));
                }
            }
        });

        getDialog().setCancelable(true);
        getDialog().setCanceledOnTouchOutside(true);


    }

    /**
     * Moves the thumb to the centre of pos's band; for example, pos 3 gives 3*10 + 5 = 35. When
     * called from onProgressChanged, it re-enters that listener once with a value that maps to the
     * same position.
     */
    private void setSeekProcess(int pos) {
        seekBar_process.setProgress(pos * seek_float +start_float );
    }

    /**
     * Sizes the dialog to 90% of the shorter screen side, so the width is the same in both
     * orientations. For example, 1080x1920 gives 972 px, and the top row then gets side margins of
     * 972*15/612 = 23 px.
     */
    public void getAndroiodScreenProperty(Context context, View view) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        int width = dm.widthPixels; // 屏幕宽度（像素）
        int height = dm.heightPixels; // 屏幕高度（像素）
        // 现在只处理宽度，需要处理高度的可以做些修改
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        current_width = Math.min(width, height);
        layoutParams.width = (int) (current_width * 0.9);
        dialog_width = (int) (current_width * 0.9);
        view.setLayoutParams(layoutParams);
        LinearLayout.LayoutParams toplayoutParams = (LinearLayout.LayoutParams) toplayout.getLayoutParams();
        toplayoutParams.leftMargin = dialog_width * 15 / 612;
        toplayoutParams.rightMargin = dialog_width * 15 / 612;
        // Start and end margins exist only from API 17, so they are set there too and
        // right-to-left layouts get the same inset.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            toplayoutParams.setMarginStart(dialog_width * 15 / 612);
            toplayoutParams.setMarginEnd(dialog_width * 15 / 612);
        }
        toplayout.setLayoutParams(toplayoutParams);
        //simulate seekbar of thumb image
        seekBar_process.setThumb(resource.getDrawable("gamehelper_progress_thumb"));
    }

    /**
     * 为progressbar设置图片一定要显示的属性，否则进度为整体背景图，不是部分背景图
     */
    public static void setProgressDrawable(ProgressBar bar, int resId) {
        Drawable layerDrawable = bar.getResources().getDrawable(resId);
        // setProgressDrawableTiled is only public from Lollipop on. Older releases call
        // ProgressBar's tileify(Drawable, boolean) through reflection instead, and if that fails
        // the bar gets a null progress drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            Drawable drawable = invokeDrawableMethod("tileify", bar, new Object[]{layerDrawable, false});
            bar.setProgressDrawable(drawable);
        } else {
            bar.setProgressDrawableTiled(layerDrawable);
        }
    }


    /**
     * Looks up a method declared on ProgressBar that takes (Drawable, boolean), so paras must hold
     * exactly those two values. Any failure is printed and yields null.
     */
    private static Drawable invokeDrawableMethod(String methodName, Object o, Object[] paras) {
        Drawable newDrawble = null;
        try {
            Method method = ProgressBar.class.getDeclaredMethod(methodName, Drawable.class, boolean.class);
            method.setAccessible(true);
            newDrawble = (Drawable) method.invoke(o, paras);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return newDrawble;
    }

    private void init(Context context) {
        mContext = context;
        resource = ReflectResource.getInstance(context);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Sizing is done here, after onCreateView has set view and toplayout, which it needs. It
        // reruns each time the dialog starts.
        getAndroiodScreenProperty(mContext, view);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The listener is optional. When set, it runs on every dismissal, including a tap outside
        // or a back press.
        if (click != null) {
            click.onediss();
        }

    }

    public interface DissClick {
        void onediss();
    }

    public void setOnClickDiss(DissClick c) {
        click = c;
    }

    private void startSpeed(int postion) {
        if (!TokenManager.hasToken()) {
            GameSpeederLog.i("set speed called, but has no token, so just return");
            return;
        }
        // Position 0 maps to 0.5, and any other position p maps to p itself; for example, position
        // 4 sets multiplier 4.0.
        double speed = 0.5;
        if (postion != 0) {
            speed = postion;
        }
        GameHelper.getInstance().setMultiple((float)speed);
    }


    /**
     * The label follows startSpeed's mapping: 0 shows x0.5 and p shows xp. The multiplier is
     * pushed only while speeding is enabled, so changing the position while it is disabled just
     * updates the label.
     */
    public void postSpeed(TextView text_speed, int p) {
        String speed_string;
        if (p == 0) {
            speed_string = "x0.5";
        } else {
            speed_string = "x" + p;
        }
        text_speed.setText(speed_string);
        if (SpUtil.getIsEnableSpeed()) {
            startSpeed(p);
        }
    }
}
