package com.velreto.library;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Report {
    public String version = "";
    public String state = "onStatus";
    public double bt = 0.0; // buffer time.
    public double mbt = 0.0; // max buffer time.
    public double rtime = 0.0; // play time in ms.
    public double time = 0.0; // video time in s.
    public double bl = 0.0; // buffer length in s, the seconds in the buffer.
    public double kbps = 0.0; // bitrate in kbps.
    public double fps = 0.0; // frames per second.
    public int ec = 0; // the number of buffering events.
    public double flu = 0.0; // the fluency in percent.

    public String pst = ""; // player state.
    public String pde = ""; // player desc.

    public String tid = ""; // task ID.
    public String ip = ""; // server ip.
    public int pid = 0; // srs_pid reported by the server.
    public int cid = 0; // srs_id reported by the server.
    public String server = ""; // srs server info.
    public String url = ""; // url of stream.

    public String ossrs_rtmp = "ignore"; // the rtmp connect info
    public String ossrs_rtmp_desc = "Ignored"; // the rtmp connect info, description

    public String ua = "";
    public String ref = "";
    public String ref2 = "";

    public long create = 0;

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("version", version);
        o.put("state", state);
        o.put("bt", bt);
        o.put("mbt", mbt);
        o.put("rtime", rtime);
        o.put("time", time);
        o.put("bl", bl);
        o.put("kbps", kbps);
        o.put("fps", fps);
        o.put("ec", ec);
        o.put("flu", flu);
        o.put("pst", pst);
        o.put("pde", pde);
        o.put("tid", tid);
        o.put("ip", ip);
        o.put("pid", pid);
        o.put("cid", cid);
        o.put("server", server);
        o.put("url", url);
        o.put("ua", ua);
        o.put("ref", ref);
        o.put("ref2", ref2);
        o.put("create", create);
        o.put("ossrs_rtmp", ossrs_rtmp);
        o.put("ossrs_rtmp_desc", ossrs_rtmp_desc);
        return o;
    }

    public Report copy() {
        Report r = new Report();
        r.version = version;
        r.state = state;
        r.bt = bt;
        r.mbt = mbt;
        r.rtime = rtime;
        r.time = time;
        r.bl = bl;
        r.kbps = kbps;
        r.fps = fps;
        r.ec = ec;
        r.flu = flu;
        r.pst = pst;
        r.pde = pde;
        r.tid = tid;
        r.ip = ip;
        r.pid = pid;
        r.cid = cid;
        r.server = server;
        r.url = url;
        r.ua = ua;
        r.ref = ref;
        r.ref2 = ref2;
        r.create = new Date().getTime();
        r.ossrs_rtmp = ossrs_rtmp;
        r.ossrs_rtmp_desc = ossrs_rtmp_desc;
        return r;
    }
}
