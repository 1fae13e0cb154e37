// Plain stand-in for the Aliyun short-video SDK's preview texture callback (only named as a type).
package com.qu.preview.callback;

public interface OnTextureIdCallBack {
}
