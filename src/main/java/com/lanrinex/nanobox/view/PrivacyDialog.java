/*
 * Shows a full-screen translucent dialog with a title, a web page holding the agreement text, and
 * Reject and Agree buttons, all built in code without a layout resource. The constructor fixes the
 * panel size at 90% of screen width and 80% of screen height. onCreate builds the view tree inside
 * a RelativeLayout, loads either the caller's URL or a bundled asset page, and wires the buttons.
 * The dialog can't be cancelled, so it closes only through a button: Agree dismisses it and calls
 * the optional OnAgreeListener, and Reject dismisses it and finishes the hosting activity.
 */
package com.lanrinex.nanobox.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 游戏用户协议和隐私政策dialog
 */
public class PrivacyDialog extends Dialog {

    private static final int TITLE_TEXT_SIZE = 20;
    private static final int BUTTON_TEXT_SIZE = 18;
    private static final int TITLE_HEIGHT = 50;
    private static final String DIALOG_TITLE = "游戏用户协议和隐私政策";
    private static final String BUTTON_REJECT_TX = "拒绝";
    private static final String BUTTON_AGREE_TX = "同意";
    private static final String BUTTON_REJECT_BG_COLOR = "#35556e";
    private static final String BUTTON_AGREE_BG_COLOR = "#cba565";
    private static final String SPLIT_LINE_COLOR = "#507298";
    private static final String DIALOG_BG_COLOR = "#77445566";
    private static final int BUTTON_CORNOR_RADIUS = 8; // 单位为dp
    private static final int DIALOG_CORNOR_RADIUS = 8; // 单位为dp
    /**
     * Fallback page used when the caller passes a null or empty URL.
     */
    private static final String FILE_URL = "file:///android_asset/nano_privacy_policy.html"; // 本地隐私政策地址

    private Context mContext;
    private int mWidth;
    private int mHeight;
    /**
     * Null or empty selects FILE_URL in onCreate.
     */
    private String mHtmlUrl;
    /**
     * May be null; Agree then only dismisses the dialog.
     */
    private OnAgreeListener mAgreeListener;

    /**
     * Builds and shows the dialog at once. The instance isn't returned, so the caller can't
     * dismiss it and it closes only through its own buttons.
     */
    public static void show(Context context, String htmlUrl, OnAgreeListener agreeListener) {
        Dialog dialog = new PrivacyDialog(context, htmlUrl, agreeListener);
        dialog.show();
    }

    public PrivacyDialog(Context context, String htmlUrl, OnAgreeListener agreeListener) {
        // The translucent full-screen theme lets the centred panel float over the activity with
        // the rest of the screen see-through, and clearing the dim-behind flag below keeps that
        // area from darkening.
        super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        mContext = context;
        mHtmlUrl = htmlUrl;
        mAgreeListener = agreeListener;
        setCancelable(false);// 禁止返回按钮关闭
        setCanceledOnTouchOutside(false);// 禁止点击空白关闭
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 无标题，setContentView之前调用
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        getWindow().getDecorView().setBackgroundColor(getColor(android.R.color.transparent));
        // Panel size is fixed here in pixels from the display metrics; for example, a 1080x1920
        // screen gives 972x1536. If the metrics can't be read, the helpers return 0 and both sizes
        // become 0.
        mWidth = (int) (getScreenWidth(mContext) * 0.9);
        mHeight = (int) (getScreenHeight(mContext) * 0.8);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建布局
        LinearLayout rootLayout = new LinearLayout(mContext);
        // Root fills the screen and centres the panel through its gravity.
        ViewGroup.LayoutParams rootLayoutParams = new ViewGroup.LayoutParams(getScreenWidth(mContext), getScreenHeight(mContext));
        rootLayout.setGravity(Gravity.CENTER);

        RelativeLayout contentLayout = new RelativeLayout(mContext);
        int dialogCornor = dpToPxInt(DIALOG_CORNOR_RADIUS);
        GradientDrawable dialogDrawable = new GradientDrawable();
        dialogDrawable.setCornerRadius(dialogCornor);
        dialogDrawable.setColor(Color.parseColor(DIALOG_BG_COLOR));
        contentLayout.setBackground(dialogDrawable);
        ViewGroup.LayoutParams contentLayoutParams = new ViewGroup.LayoutParams(mWidth, mHeight);

        // 标题设置
        TextView tvTitle = new TextView(mContext);
        // Generated ids let the RelativeLayout rules below refer to the title, button bar and
        // divider, because a rule names its anchor only by id.
        int idTitle = View.generateViewId();
        tvTitle.setId(idTitle);
        RelativeLayout.LayoutParams rlLpTitle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, dpToPxInt(TITLE_HEIGHT));
        tvTitle.setGravity(Gravity.CENTER);
        tvTitle.setText(DIALOG_TITLE);
        tvTitle.setTextColor(getColor(android.R.color.white));
        tvTitle.setTextSize(TITLE_TEXT_SIZE);
        tvTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        // 按钮设置
        RelativeLayout rlButtons = new RelativeLayout(mContext);
        int idButtons = View.generateViewId();
        rlButtons.setId(idButtons);
        RelativeLayout.LayoutParams rlLpButtons = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Button bar is pinned to the panel bottom, and its height wraps the buttons.
        rlLpButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        View splitV = new View(mContext);
        int idSplitV = View.generateViewId();
        splitV.setId(idSplitV);
        // A 5px-wide, title-high view centred in the bar is the anchor that splits Reject to its
        // left from Agree to its right.
        RelativeLayout.LayoutParams rlLpSplitV = new RelativeLayout.LayoutParams(5, dpToPxInt(TITLE_HEIGHT));
        rlLpSplitV.addRule(RelativeLayout.CENTER_IN_PARENT);

        Button btnReject = new Button(mContext);
        RelativeLayout.LayoutParams rlLpReject = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // ALIGN_RIGHT puts Reject's right edge on the anchor's right edge, and the 30dp right
        // margin then pulls it left of centre; Agree mirrors this with ALIGN_LEFT and a left
        // margin.
        rlLpReject.addRule(RelativeLayout.ALIGN_RIGHT, idSplitV);
        rlLpReject.setMargins(0, dpToPxInt(5), dpToPxInt(30), dpToPxInt(5));
        int cornor = dpToPxInt(BUTTON_CORNOR_RADIUS);
        GradientDrawable shapeReject = new GradientDrawable();
        shapeReject.setCornerRadius(cornor);
        shapeReject.setColor(Color.parseColor(BUTTON_REJECT_BG_COLOR));
        btnReject.setBackground(shapeReject);
        btnReject.setPadding(dpToPxInt(40), dpToPxInt(10), dpToPxInt(40), dpToPxInt(10));
        btnReject.setText(BUTTON_REJECT_TX);
        btnReject.setTextSize(BUTTON_TEXT_SIZE);
        btnReject.setTextColor(getColor(android.R.color.white));
        btnReject.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        Button btnAgree = new Button(mContext);
        RelativeLayout.LayoutParams rlLpAgree = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlLpAgree.addRule(RelativeLayout.ALIGN_LEFT, idSplitV);
        rlLpAgree.setMargins(dpToPxInt(30), dpToPxInt(5), 0, dpToPxInt(5));
        GradientDrawable shapeAgree = new GradientDrawable();
        shapeAgree.setCornerRadius(cornor);
        shapeAgree.setColor(Color.parseColor(BUTTON_AGREE_BG_COLOR));
        btnAgree.setBackground(shapeAgree);
        btnAgree.setPadding(dpToPxInt(40), dpToPxInt(10), dpToPxInt(40), dpToPxInt(10));
        btnAgree.setText(BUTTON_AGREE_TX);
        btnAgree.setTextSize(BUTTON_TEXT_SIZE);
        btnAgree.setTextColor(getColor(android.R.color.white));
        btnAgree.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        rlButtons.addView(splitV, rlLpSplitV);
        rlButtons.addView(btnReject, rlLpReject);
        rlButtons.addView(btnAgree, rlLpAgree);

        WebView wvPrivacy = new WebView(mContext);
        RelativeLayout.LayoutParams rlLpWebView = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The WebView fills exactly the space between the title and the button bar through the
        // BELOW and ABOVE rules, which depend on the ids set on those views.
        rlLpWebView.addRule(RelativeLayout.ABOVE, idButtons);
        rlLpWebView.addRule(RelativeLayout.BELOW, idTitle);
        // Transparent page background lets the panel's rounded, semi-transparent drawable show
        // through.
        wvPrivacy.setBackgroundColor(getColor(android.R.color.transparent));

        View splitH1 = new View(mContext);
        // 1px-high separators, inset 20dp on each side: one sits under the title and one above the
        // buttons.
        RelativeLayout.LayoutParams rlLpSlpitH1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        splitH1.setBackgroundColor(Color.parseColor(SPLIT_LINE_COLOR));
        rlLpSlpitH1.setMargins(dpToPxInt(20), 0, dpToPxInt(20), 0);
        rlLpSlpitH1.addRule(RelativeLayout.BELOW, idTitle);

        View splitH2 = new View(mContext);
        RelativeLayout.LayoutParams rlLpSlpitH2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 1);
        splitH2.setBackgroundColor(Color.parseColor(SPLIT_LINE_COLOR));
        rlLpSlpitH2.setMargins(dpToPxInt(20), 0, dpToPxInt(20), 0);
        rlLpSlpitH2.addRule(RelativeLayout.ABOVE, idButtons);

        contentLayout.addView(tvTitle, rlLpTitle);
        contentLayout.addView(rlButtons, rlLpButtons);
        contentLayout.addView(wvPrivacy, rlLpWebView);
        contentLayout.addView(splitH1, rlLpSlpitH1);
        contentLayout.addView(splitH2, rlLpSlpitH2);

        rootLayout.addView(contentLayout, contentLayoutParams);
        setContentView(rootLayout, rootLayoutParams);

        // load web page
        wvPrivacy.setWebViewClient(mWebViewClient);
        // TextUtils.isEmpty treats null and "" alike, so either falls back to the bundled asset
        // page.
        if (TextUtils.isEmpty(mHtmlUrl)) {
            wvPrivacy.loadUrl(FILE_URL);
        } else {
            wvPrivacy.loadUrl(mHtmlUrl);
        }

        // set listenrs
        btnReject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reject closes the dialog and then finishes the activity. The cast requires the
                // dialog's context to be an Activity; otherwise the click throws a
                // ClassCastException.
                dismiss();
                ((Activity)mContext).finish();
            }
        });
        btnAgree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is already dismissed when onAgree runs.
                dismiss();
                if (null != mAgreeListener) {
                    mAgreeListener.onAgree();
                }
            }
        });
    }

    private int getColor(int id) {
        return mContext.getResources().getColor(id);
    }

    /**
     * Kept as a field so onCreate can attach it to the WebView; the page start and finish
     * callbacks do nothing.
     */
    protected WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link the page follows is loaded into this same WebView, and returning true
            // marks it as handled, so no external browser opens.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels that load instead of proceeding.
            handler.cancel();
        }
    };

    private int dpToPxInt(float dp) {
        float density = mContext.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel: with density 1.5, 5dp gives 7.5 + 0.5 = 8px; with density
        // 2.0, 8dp gives 16.5, which is truncated to 16px.
        return (int)(dp * density + 0.5f);
    }

    public static int getScreenHeight(Context ctx) {
        // Returns 0 if the display metrics can't be read, since the failure is only printed.
        int screenHeight = 0;
        try {
            screenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return screenHeight;
    }

    /**
     * Same as getScreenHeight but for width, and also 0 on failure.
     */
    public static int getScreenWidth(Context ctx) {
        int screenWidth = 0;
        try {
            screenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return screenWidth;
    }

    /**
     * Callback fired when Agree is pressed, after the dialog is dismissed.
     */
    public interface OnAgreeListener {
        void onAgree();
    }
}
