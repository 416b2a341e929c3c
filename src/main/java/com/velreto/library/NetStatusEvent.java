package com.velreto.library;

import org.json.JSONObject;

public class NetStatusEvent {
    public static final int UNKNOWN = -1;
    public static final int VIDEO_DIMENSION_CHANGE = 200;
    public static final int BUFFER_EMPTY = 201;
    public static final int BUFFER_FULL = 203;
    public static final int CONNECT_SUCCESS = 100;
    public static final int CONNECT_REJECTED = 101;
    public static final int CONNECT_CLOSED = 102;
    public static final int CONNECT_FAILED = 103;

    public static final int PLAY_START = 150;
    public static final int PLAY_STREAM_NOT_FOUND = 151;

    // The action of the event.
    public int code = UNKNOWN;

    // The extend code of the event, for example, CONNECT_REDIRECT for a rejected connection.
    public static final int CONNECT_REDIRECT = 302;
    public int exCode = UNKNOWN;

    // The description of the event, for example, the reason why CONNECT_REJECTED
    public String description = null;

    // The data of the event, for example the metadata of stream.
    public JSONObject data = null;

    // The uri of the event, for example, CONNECT_FAILED which uri is failed.
    public String uri = "";

    // Constructor.
    public NetStatusEvent(int code, String description, JSONObject data) {
        this.code = code;
        this.description = description;
        this.data = data;
    }

    public NetStatusEvent(int code, String description, JSONObject data, int exCode, String uri) {
        this(code, description, data);

        this.exCode = exCode;
        this.uri = uri;
    }

    public boolean hasOwnProperty(String key) {
        boolean ret = false;
        if ("data".equals(key)) {
            ret = (data != null);
        } else if ("code".equals(key)) {
            ret = (code != UNKNOWN);
        } else if ("description".equals(key)) {
            ret = (description != null);
        } else if ("ex".equals(key)) {
            ret = (exCode != UNKNOWN);
        }

        return ret;
    }
}
