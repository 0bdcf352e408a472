package com.mivatec.reader.ddshare;

import com.umeng.socialize.media.DingCallBack;

/**
 * 钉钉分享入口Activity
 */
public class DDShareActivity extends DingCallBack {

}
