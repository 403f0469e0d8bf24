package com.syverio.client.core.utils;

import android.content.Context;

/**
 * Resource ids by name, looked up in the app's own package; 0 when there is none.
 */
public class RUtil {
    public static int getLayout(Context context, String name) {
        return getIdentifier(context, name, "layout");
    }

    public static int getId(Context context, String name) {
        return getIdentifier(context, name, "id");
    }

    private static int getIdentifier(Context context, String name, String type) {
        // getIdentifier returns 0 for an unknown name, and 0 is never a valid resource id.
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }
}
