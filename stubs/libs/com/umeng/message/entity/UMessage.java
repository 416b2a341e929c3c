/* Plain stand-in for Umeng push's message (com.umeng.message.entity.UMessage). */
package com.umeng.message.entity;

import java.util.Map;

public class UMessage {
    public Map<String, String> extra;
}
