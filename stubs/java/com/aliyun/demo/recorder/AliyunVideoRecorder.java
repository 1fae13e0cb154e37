// Plain stand-in for the Aliyun short-video SDK's recorder screen: writes a small clip file and returns it at once.
package com.aliyun.demo.recorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.aliyun.struct.snap.AliyunSnapVideoParam;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class AliyunVideoRecorder extends Activity {
    private static final int RESULT_TYPE_RECORD = 4002;

    /**
     * The param is ignored here, unlike the SDK's recorder, which applies it.
     */
    public static void startRecordForResult(Activity activity, int requestCode, AliyunSnapVideoParam param) {
        activity.startActivityForResult(new Intent(activity, AliyunVideoRecorder.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        File file = new File(getCacheDir(), "record_" + System.currentTimeMillis() + ".mp4");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Zero bytes, not a real video.
            out.write(new byte[64 * 1024]);
            Intent data = new Intent();
            data.putExtra("result_type", RESULT_TYPE_RECORD);
            data.putExtra("output_path", file.getPath());
            setResult(RESULT_OK, data);
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
