// Plain stand-in for the Aliyun short-video SDK's file helper: the JVM's temporary directory.
package com.aliyun.common.utils;

public class FileUtils {
    public static String getTempDirectoryPath() {
        return System.getProperty("java.io.tmpdir");
    }
}
