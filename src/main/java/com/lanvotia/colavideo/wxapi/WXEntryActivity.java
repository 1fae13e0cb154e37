/*
 * An activity that inherits all of its behavior from the Umeng WeChat callback activity.
 */
package com.lanvotia.colavideo.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
