// Replacement for AndroidUtilCode's Utils: holds the Application the other utils use.
package com.blankj.utilcode.util;

import android.app.Application;

public final class Utils {
    private static Application app;

    private Utils() {
    }

    public static void init(Application application) {
        app = application;
    }

    static Application getApp() {
        return app;
    }
}
