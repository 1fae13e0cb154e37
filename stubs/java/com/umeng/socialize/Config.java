// Plain stand-in for Umeng sharing's debug switch.
package com.umeng.socialize;

public class Config {
    public static boolean DEBUG = false;
}
