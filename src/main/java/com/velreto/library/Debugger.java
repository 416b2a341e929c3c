/*
 * Collects playback samples from a MediaInfoCapture and player status events, and posts them as
 * JSON reports to a remote debugger service over HTTP. The constructor starts a worker thread that
 * runs init and then a Looper. init fetches the list of debugger hosts from a load-balancer API
 * and then requests a token. Two timers post messages to that Looper's handler: every 900 ms to
 * sample media info and decide whether a report is due, and every second to send the queued
 * reports. on_state queues snapshots of the live Report in task.reports, and the queue is cleared
 * when sent. Buffering events from onStatus update the counters behind the fluency percentage.
 */
package com.velreto.library;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fields below are read and written by the handler, the timer tasks and the public IDebugger
 * methods.
 */
public class Debugger implements IDebugger {
    /**
     * the tag for log
     */
    private static final String TAG = "DEBUGGER";
    /**
     * the version of report
     */
    private static final String VERSION = "Android/" + Build.MODEL + "/1.0.3";
    /**
     * the fluency trigger to report, by percent.
     */
    private static int ReportFluencyTrigger = 90;
    /**
     * the report interval in ms.
     */
    private static int ReportInterval = 60000;
    /**
     * the report strategy, a bitmask composed of the REPORT_STRATEGY_* flags:
     * 0x01 error report, 0x02 low fluency report, 0x04 startup report, 0x08 heartbeat report.
     */
    private static int ReportStrategy = 0;
    private static final int REPORT_STRATEGY_ERROR = 0x01;
    private static final int REPORT_STRATEGY_SLOW = 0x02;
    private static final int REPORT_STRATEGY_STARTUP = 0x04;
    private static final int REPORT_STRATEGY_HEARTBEAT = 0x08;
    /**
     * True only when every bit of v is set in ReportStrategy, so rs=0x0C enables startup and
     * heartbeat only. With the default 0, all four checks are false, and nothing is reported until
     * the token response supplies "rs".
     */
    private static Boolean strategyEnabled(int v) {
        return (ReportStrategy & v) == v;
    }

    private MediaInfoCapture infoCapture = null;

    /**
     * Holds one entry, taken from the system property "debugger.api" or its default host:port;
     * getApiUrl picks among these entries.
     */
    private String[] apis = {System.getProperty("debugger.api", "debugger.ossrs.net:2020")};
    /**
     * Filled by init from the "debuggers" array of the load-balancer response; it stays null if
     * that request fails, and doOnWorker then never sends.
     */
    private String[] debuggers = null;
    /**
     * Holds the stream identity parsed by setUrl and the queue of pending snapshots, which are
     * sent together as one JSON body.
     */
    private Task task = new Task();
    /**
     * The live sample, updated by the timer and the status handlers; on_state copies it, so each
     * queued entry keeps the values of its moment.
     */
    private Report report = new Report();
    private Thread worker = null;
    private Looper looper = null;


    /**
     * Created on the worker thread in cycle; the timer tasks wait until it is non-null before
     * posting.
     */
    Handler handler = null;
    /**
     * Shared by all instances and created lazily in getDebugger.
     */
    private static Random random = null;
    private static boolean randomInitialized = false;

    /**
     * Number of BUFFER_EMPTY events; each one weighs 4 in calc.
     */
    private int total_empty_count = 0;
    /**
     * Milliseconds spent between BUFFER_EMPTY and the following BUFFER_FULL; each ms weighs 2 in
     * calc.
     */
    private int total_empty_time = 0;
    /**
     * Start time, relative to startup, of the stall in progress, or 0 when none is pending.
     */
    private long current_empty_time = 0;
    /**
     * Milliseconds since startup at the last send attempt; -1 means none yet, which enables the
     * startup and low-fluency strategies and disables heartbeat.
     */
    private long last_report_time = -1;
    /**
     * Set by do_report_imp and consumed by doOnWorker.
     */
    private Boolean should_report = false;
    /**
     * Set by doOnWorker before sending; report2Debugger clears it after an HTTP result or an
     * IOException.
     */
    private Boolean reporting = false;
    /**
     * Null until doRequestToken succeeds; report2Debugger sends nothing while it is null.
     */
    private String token = null;
    private static final int MSG_REPORT_FLUENCY = 201;
    private static final int MSG_WORK_REPORT = 202;
    /**
     * Index into debuggers, chosen on the first getDebugger call and reused for every later
     * request; -1 until then.
     */
    private int _debugger = -1;

    Debugger(MediaInfoCapture infoCapture) {
        this.infoCapture = infoCapture;

        // Base for every relative time in this class: rtime, the stall times, last_report_time and
        // calc.
        startUpTimeMs = System.currentTimeMillis();

        worker = new Thread(new Runnable() {
            @Override
            public void run() {
                // Failures in init are only logged, so cycle still runs and the timers scheduled
                // before the failure still get a handler.
                try {
                    try {
                        init();
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, "Init debugger failed, err is "+e);
                    }
                    cycle();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.i(TAG, "worker: thread exception.");
                    e.printStackTrace();
                }
            }
        });
        worker.start();
    }

    /**
     * Records the "init" state, starts both timers, copies user info into the report, loads the
     * debugger list and then requests a token, in that order.
     */
    private void init() throws Exception {
        report.version = VERSION;
        on_state("init", "debugger init "+report.version);
        // Sampling starts after 900 ms and repeats every 900 ms; the send check starts after 1 s
        // and repeats every second.
        timer.schedule(timerTask, 900, 900); // 900ms
        reportTimer.schedule(reportTask, 1000, 1000);

        UserInfo userInfo = infoCapture.captureUserInfo();
        report.ua = userInfo.ua;
        report.ref = userInfo.ref;
        report.ref2 = userInfo.ref2;

        String result;
        try {
            // On IOException this returns with debuggers still null, so no report is ever sent.
            result = Http.get(getApiUrl());
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Load error: " + e);
            onError();
            return;
        }

        // Expects a body of the form {"data":{"debuggers":[...]}}; the entries are taken as host
        // strings.
        JSONObject data = bravoParse(result);
        data = data.getJSONObject("data");
        JSONArray jdebuggers = data.getJSONArray("debuggers");
        Log.i(TAG, "Load ok, debuggers="+jdebuggers.toString());
        debuggers = new String[jdebuggers.length()];
        for (int i = 0; i < jdebuggers.length(); i++) {
            debuggers[i] = jdebuggers.getString(i);
        }
        reporting = false;

        requestToken();
    }

    /**
     * Runs on the worker thread; Looper.loop blocks for the life of the thread, so onTimer and
     * onWorker always run one at a time on this thread.
     */
    private void cycle() throws Exception {
        Looper.prepare();
        looper = Looper.myLooper();
        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == MSG_REPORT_FLUENCY) {
                    onTimer();
                } else if (msg.what == MSG_WORK_REPORT) {
                    onWorker();
                }
                super.handleMessage(msg);
            }
        };
        Looper.loop();
    }


    private void onError() {
        // TODO: Failed to load debuggers info by http.
    }

    /**
     * Builds the load-balancer URL from a randomly chosen entry; with one entry, for example, 523
     * % 1 gives index 0. Throws Error when apis is empty.
     */
    private String getApiUrl() {
        if (apis.length == 0) {
            throw new Error("no api");
        }

        int ni = (int) (Math.random() * 1000) % apis.length;
        String api = apis[ni];

        String url = "http://" + api + "/api/v1/lb";
        return url;
    }

    /**
     * Failures are logged and token stays null.
     */
    private void requestToken() {
        try {
            doRequestToken();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Request token failed" + e);
            return;
        }
        Log.i(TAG, "Request token Ok!");
    }

    /**
     * While vhost still holds the initial empty value, this sleeps 300 ms and calls itself again,
     * so it waits until setUrl has run. Once the nested call has set the token, the check below
     * ends the outer call.
     */
    private void doRequestToken() throws Exception {
        if (task.vhost == "") {
            Log.i(TAG, "doRequestToken(): sleep 3 milliseconds");
            Thread.sleep(300);
            doRequestToken();
        }

        if (token != null) {
            return;
        }

        // The domain comes from vhost; each extra is URL-encoded, or the literal null while still
        // empty. For example, "a b" becomes "a+b".
        String url = "http://"+getDebugger()+"/api/v1/token?";
        url += "domain="+URLEncoder.encode(task.vhost, "UTF-8") + "&";
        url += "extra0="+(task.extra0 == "" ? "null" : URLEncoder.encode(task.extra0, "UTF-8")) + "&";
        url += "extra1="+(task.extra1 == "" ? "null" : URLEncoder.encode(task.extra1, "UTF-8")) + "&";
        url += "extra2="+(task.extra2 == "" ? "null" : URLEncoder.encode(task.extra2, "UTF-8"));

        String result;
        try {
            result = Http.get(url);
        } catch (IOException e) {
            Log.e(TAG, "Request token failed, err is " + e);
            reporting = false;
            return;
        }

        // data.token is required; the optional rft, ri and rs values replace the static trigger,
        // interval and strategy for every instance.
        JSONObject data = bravoParse(result);
        token = data.getJSONObject("data").getString("token");

        if (data.getJSONObject("data").has("rft")) {
            ReportFluencyTrigger = data.getJSONObject("data").getInt("rft");
        }
        if (data.getJSONObject("data").has("ri")) {
            ReportInterval = data.getJSONObject("data").getInt("ri");
        }
        if (data.getJSONObject("data").has("rs")) {
            ReportStrategy = data.getJSONObject("data").getInt("rs");
        }

        Log.i(TAG, "Verify ok, token="+token
                + ", rft="+ReportFluencyTrigger
                + ", ri="+ReportInterval
                + ", rs="+ReportStrategy);
        reporting = false;
    }

    /**
     * Throws DebuggerException when the list is missing or empty; otherwise it returns the host
     * chosen on the first call.
     */
    private String getDebugger() throws Exception {
        if (debuggers == null) {
            throw new DebuggerException(-1, "no debuggers");
        }

        if (debuggers.length == 0) {
            throw new DebuggerException(-1, "no debuggers");
        }

        if (!randomInitialized) {
            random = new Random();
            randomInitialized = true;
        }

        if (_debugger == -1) {
            _debugger = random.nextInt(debuggers.length);
        }
        return debuggers[_debugger];
    }

    /**
     * Queues a snapshot stamped with the task hash and state code. Callers pass at least one desc;
     * the values are appended to the copied pde, joined by commas, so ("Connection closed",
     * "timeout") adds "Connection closed,timeout".
     */
    private void on_state(String code, String ... desc) {
        Report _report = report.copy();
        _report.tid = task.hash;
        _report.pst = code;
        for (int i = 0; i < desc.length - 1; i++) {
            _report.pde += desc[i] + ",";
        }
        _report.pde += desc[desc.length-1];
        task.reports.add(_report);
        Log.i(TAG, "Change to state code="+code+", desc="+_report.pde);
    }
    /**
     * Posts MSG_WORK_REPORT every second, so sending runs on the worker thread.
     */
    TimerTask reportTask = new TimerTask() {
        @Override
        public void run() {
            while (handler == null) {

            }
            handler.obtainMessage(MSG_WORK_REPORT).sendToTarget();
        }
    };

    private void onWorker() {
        try {
            doOnWorker();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Do onWorker failed, err is "+ e);
        }
    }

    /**
     * Sends only when debuggers are known, the queue is non-empty, a report was requested and no
     * send is in flight.
     */
    private void doOnWorker() throws Exception {
        if (debuggers == null || debuggers.length == 0) {
            return;
        }

        if (task.reports.size() == 0) {
            return;
        }

        if (!should_report) {
            return;
        }
        // The flag is cleared before the reporting check, so a request that arrives during a send
        // is dropped rather than kept.
        should_report = false;

        if (reporting) {
            return;
        }
        reporting = true;

        // Recorded before the send, so the heartbeat interval counts from the attempt.
        last_report_time = System.currentTimeMillis() - startUpTimeMs;
        report2Debugger();
    }
    /**
     * Without a token this waits 300 ms and returns, leaving the queue intact.
     */
    private void report2Debugger() throws Exception {
        if (token == null) {
            Thread.sleep(300);
            return;
        }

        // The body is serialized before the queue is cleared; a failed POST therefore loses those
        // snapshots.
        String j = task.toJson().toString();

        String url = "http://"+getDebugger()+"/api/v1/report?";
        url += "token="+token;

        task.reports.clear();

        String result;
        try {
            result = Http.post(url, j);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG, "Report failed, err is "+e);
            reporting = false;
            return;
        }

        JSONObject data = bravoParse(result);
        // The returned id becomes task.hash, and on_state stamps it as tid on later snapshots.
        task.hash = data.getJSONObject("data").getString("id");
        Log.i(TAG, "Report to debugger, id="+task.hash);
        reporting = false;
    }

    /**
     * An empty object {} yields null.
     */
    private JSONObject bravoParse(String j) throws JSONException {
        JSONObject data = new JSONObject(j);
        if (data.length() == 0) {
            data = null;
        }
        return data;
    }

    /**
     * Posts MSG_REPORT_FLUENCY every 900 ms.
     */
    TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            while (handler == null) {

            }
            handler.obtainMessage(MSG_REPORT_FLUENCY).sendToTarget();
        }

    };
    private void onTimer() {
        try {
            doOnTimer();
        } catch (Exception err) {
            err.printStackTrace();
            Log.e(TAG, "Do onTimer failed, err is "+err.toString());
        }
    }
    /**
     * Refreshes the live report from a new sample and then lets do_report decide whether to queue
     * a send. A null sample skips the tick.
     */
    private void doOnTimer() {
        MediaInfo mediaInfo = infoCapture.captureMediaInfo();
        if (mediaInfo == null) {
            return;
        }

        long totalMS = System.currentTimeMillis() - startUpTimeMs;
        int totalBitrate;
        // Uses the captured bitrate when it is nonzero; otherwise bytes per second are converted
        // to kbps with integer math, so 200000 + 16000 gives 216000*8/1000 = 1728.
        if (mediaInfo.bitrate != 0) {
            totalBitrate = (int)mediaInfo.bitrate;
        } else {
            totalBitrate = (mediaInfo.videoBytesPerSecond + mediaInfo.audioBytesPerSecond)*8/1000;
        }
        report.bt = mediaInfo.bufferTime;
        report.mbt = mediaInfo.bufferTimeMax;
        report.rtime = totalMS;
        report.time = mediaInfo.timeS;
        report.bl = mediaInfo.bufferLength;
        report.kbps = totalBitrate;
        report.fps = mediaInfo.currentFPS;
        report.flu = calc();

        Log.i(TAG, "on timer"
                + ", time="+mediaInfo.timeS + "s"
                + ", bufferTime="+mediaInfo.bufferTime + "s"
                + ", bufferLength="+mediaInfo.bufferLength + "s"
                + ", bufferMax="+mediaInfo.bufferTimeMax + "s"
                + ", bitrate="+totalBitrate + "kbps"
                + ", fps="+mediaInfo.currentFPS
                + ", rtime="+totalMS
                + ", ec="+report.ec
                + ", flu="+report.flu + "%"
        );

        do_report();
    }

    /**
     * Fluency = 100*elapsed/(elapsed + 4*stalls + 2*stall ms), in long arithmetic. For 60000 ms
     * with 2 stalls lasting 3000 ms: 6000000/66008 = 90.
     */
    private double calc() {
        long videoTime = System.currentTimeMillis() - startUpTimeMs;
        long denomerator = total_empty_count*4 + total_empty_time*2 + videoTime;
        return denomerator > 0 ? 100 * videoTime / denomerator : 0;
    }

    /**
     * Startup and low fluency apply only before the first send; heartbeat applies only after it,
     * once more than ReportInterval ms have passed. For example, after a send at 10000 ms with ri
     * 60000, heartbeat fires after 70000 ms. When several strategies match, the last one sets
     * desc.
     */
    private void do_report() {
        Boolean can_report = false;
        if (strategyEnabled(REPORT_STRATEGY_STARTUP) && last_report_time == -1) {
            task.desc = "Report for startup strategy";
            can_report = true;
        }

        if (strategyEnabled(REPORT_STRATEGY_SLOW) && last_report_time == -1 && report.flu <= ReportFluencyTrigger) {
            task.desc = "Report for low fluency strategy";
            can_report = true;
        }

        if (strategyEnabled(REPORT_STRATEGY_HEARTBEAT) && last_report_time != -1 && (System.currentTimeMillis()-startUpTimeMs-last_report_time) > ReportInterval) {
            task.desc = "Report for heartbeat strategy";
            can_report = true;
        }

        if (can_report) {
            do_report_imp();
        }
    }

    /**
     * Requests a send and queues a low-fluency snapshot when flu is at or below the trigger; it
     * queues a normal snapshot only when the queue is empty, so doOnWorker always has something to
     * send.
     */
    private void do_report_imp() {
        should_report = true;
        if (report.flu <= ReportFluencyTrigger) {
            on_state("play", "Fluency is low, ec="+report.ec+", flu="+report.flu);
        }
        if (task.reports.size() == 0) {
            on_state("play", "Normal report");
        }
    }

    long startUpTimeMs = 0;
    Timer timer = new Timer();
    Timer reportTimer = new Timer();

    @Override
    public void onStatus(NetStatusEvent e) {
        try {
            doOnStatus(e);
        } catch (Exception ex) {
            Log.e(TAG, "Do onStatus failed, err is "+ex.toString());
        }
    }

    /**
     * Metadata is applied first, so the state snapshots queued below already carry the server
     * fields.
     */
    private void doOnStatus(NetStatusEvent e) throws JSONException {
        Log.i(TAG, "code="+e.code+", desc="+e.description);

        if (e.hasOwnProperty("data")) {
            system_on_metadata(e.data);
        }

        if (e.code == NetStatusEvent.CONNECT_SUCCESS) {
            on_state("connected", "Connection connected");
        } else if (e.code == NetStatusEvent.CONNECT_REJECTED) {
            // A rejection that carries the CONNECT_REDIRECT exCode is not recorded.
            if (!(e.hasOwnProperty("ex") && e.exCode == NetStatusEvent.CONNECT_REDIRECT)) {
                on_state("rejected", "Server rejected", e.description);
            }
        } else if (e.code == NetStatusEvent.CONNECT_CLOSED) {
            on_state("closed", "Connection closed", e.description);
            task.desc = "Report for closed";
            // Closed and failed connections request a send whenever the error strategy is on,
            // regardless of timing.
            if (strategyEnabled(REPORT_STRATEGY_ERROR)) {
                do_report_imp();
            }
        } else if (e.code == NetStatusEvent.CONNECT_FAILED) {
            on_state("failed", "Connection failed", e.uri, e.description);
            task.desc = "Report for failed";
            if (strategyEnabled(REPORT_STRATEGY_ERROR)) {
                do_report_imp();
            }
        }

        if (e.code == NetStatusEvent.PLAY_START) {
            on_state("play", "Stream start", e.description);
        } else if (e.code == NetStatusEvent.PLAY_STREAM_NOT_FOUND) {
            on_state("rejected", "Stream not found", e.description);
        }

        // Returns without touching the buffering counters.
        if (e.code == NetStatusEvent.VIDEO_DIMENSION_CHANGE) {
            return;
        }

        if (e.code == NetStatusEvent.BUFFER_EMPTY) {
            on_stream_empty();
        } else if (e.code == NetStatusEvent.BUFFER_FULL) {
            on_stream_full();
        }
    }
    /**
     * Counts a stall and marks its start.
     */
    private void on_stream_empty() {
        long now = System.currentTimeMillis() - startUpTimeMs;

        total_empty_count ++;
        current_empty_time = now;
    }
    /**
     * Adds the stall duration only when an empty event is pending; for example, an empty at 12000
     * and a full at 13500 adds 1500. Then it raises ec and recomputes flu.
     */
    private void on_stream_full() {
        long now = System.currentTimeMillis() - startUpTimeMs;

        if (current_empty_time > 0) {
            total_empty_time += now - current_empty_time;
            current_empty_time = 0;
        }
        report.ec ++;
        report.flu = calc();

        Log.i(TAG, "Buffered count="+report.ec+", fluency="+report.flu+"%");
    }

    /**
     * Copies only the keys present into task, then mirrors the task values into the report either
     * way.
     */
    private void system_on_metadata(JSONObject data) throws JSONException {
        if (data.has("srs_server")) {
            task.srs_server = data.getString("srs_server");
        }
        if (data.has("srs_primary")) {
            task.srs_primary = data.getString("srs_primary");
        }
        if (data.has("srs_authors")) {
            task.srs_authors = data.getString("srs_authors");
        }
        if (data.has("srs_id")) {
            task.srs_id = data.getInt("srs_id");
        }
        if (data.has("srs_pid")) {
            task.srs_pid = data.getInt("srs_pid");
        }
        if (data.has("srs_server_ip")) {
            task.srs_server_ip = data.getString("srs_server_ip");
        }

        report.ip = task.srs_server_ip;
        report.pid = task.srs_pid;
        report.cid = task.srs_id;
        report.server = task.srs_server;

        Log.i(TAG, "Got server info: " + data.toString());
    }


    /**
     * Parsing sets vhost, which lets doRequestToken proceed; a URL without "://" throws inside
     * task.setUrl, and the error is logged.
     */
    @Override
    public void setUrl(String v) {
        try {
            report.url = v;
            task.setUrl(v);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Do setUrl failed, err is " + e.toString());
        }
    }

    /**
     * The extras go into the token query only if they are set before that request, but they are
     * included in every report body.
     */
    @Override
    public void setExtra0(String v) {
        try {
            task.extra0 = v;
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Do setExtra0 failed, err is " + e.toString());
        }
    }

    @Override
    public void setExtra1(String v) {
        try {
            task.extra1 = v;
        } catch (Exception e) {
            Log.e(TAG, "Do setExtra1 failed, err is " + e.toString());
        }
    }

    @Override
    public void setExtra2(String v) {
        try {
            task.extra2 = v;
        } catch (Exception e) {
            Log.e(TAG, "Do setExtra2 failed, err is " + e.toString());
        }
    }

    /**
     * captureMediaInfo is called every 900 ms on the worker thread and may return null to skip a
     * tick; captureUserInfo is called once, during init.
     */
    public interface MediaInfoCapture {
        MediaInfo captureMediaInfo();
        UserInfo captureUserInfo();
    }

    public static final class DebuggerException extends Exception {
        private final int status;

        public DebuggerException(int status, String desc) {
            super(desc);
            this.status = status;
        }

        public DebuggerException(int status, String desc, Exception e) {
            super(desc, e);
            this.status = status;
        }

        /**
         * Combines the message and the status code into one string.
         */
        public String getDescription() {
            return "EXCEPTION: " + getMessage() + " STATUS: " + status;
        }
    }
}
