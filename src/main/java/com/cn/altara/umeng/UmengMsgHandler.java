package com.cn.altara.umeng;

import com.umeng.message.UmengMessageHandler;

/**
 * Push message handler set by App; messages are shown the default way, clicks go to UmengClickHandler.
 */
public class UmengMsgHandler extends UmengMessageHandler {
}
