// Plain stand-in for Umeng analytics: records and sends nothing.
package com.umeng.analytics;

import android.content.Context;

public final class MobclickAgent {
    private MobclickAgent() {
    }

    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static class UMAnalyticsConfig {
        public UMAnalyticsConfig(Context context, String appKey, String channel) {
        }
    }

    public static void setDebugMode(boolean debug) {
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    /**
     * Does nothing here; Umeng's call starts sending usage statistics.
     */
    public static void startWithConfigure(UMAnalyticsConfig config) {
    }
}
