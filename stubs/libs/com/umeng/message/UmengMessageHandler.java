/* Plain stand-in for Umeng push's message handler (com.umeng.message.UmengMessageHandler). */
package com.umeng.message;

public class UmengMessageHandler {
}
