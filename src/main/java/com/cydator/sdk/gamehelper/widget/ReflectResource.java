package com.cydator.sdk.gamehelper.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/** Looks the SDK's resources up by name in the app's package. */
public class ReflectResource {
    private static ReflectResource instance;
    private final Context context;

    private ReflectResource(Context context) {
        this.context = context;
    }

    public static synchronized ReflectResource getInstance(Context context) {
        // Rebuilt whenever a different context is passed, so only the latest context is held.
        if (instance == null || instance.context != context) {
            instance = new ReflectResource(context);
        }
        return instance;
    }

    private int id(String name, String type) {
        // Gives 0 when no resource of that name and type exists in the app's package.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public View getLayoutView(String name) {
        // Inflated with no parent, so the root's layout parameters are not applied.
        return LayoutInflater.from(context).inflate(id(name, "layout"), null);
    }

    public View getWidgetView(View view, String name) {
        return view.findViewById(id(name, "id"));
    }

    public int getDrawableId(String name) {
        return id(name, "drawable");
    }

    public Drawable getDrawable(String name) {
        return context.getResources().getDrawable(getDrawableId(name), context.getTheme());
    }
}
