/*
 * Parses a stream URL into vhost, app and stream names and holds the queue of Report snapshots.
 * toJson serializes these fields and the queue into the request body that Debugger posts.
 */
package com.velreto.library;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Task {
    public String srs_server = "";
    public String srs_primary = "";
    public String srs_authors = "";
    public int srs_id = 0;
    public int srs_pid = 0;
    public String srs_server_ip = "";

    /**
     * Filled by Debugger.on_state and cleared before each send.
     */
    public ArrayList<Report> reports = new ArrayList<Report>();

    private String _url = "";
    public String user = "osmf";
    public String customer = "Unknown";
    /**
     * Empty until setUrl runs; Debugger waits for this before requesting a token.
     */
    public String vhost = "";
    public String app = "";
    public String stream = "";
    public String host = "";
    public String desc = "Unknown";

    public String extra0 = "";
    public String extra1 = "";
    public String extra2 = "";

    public String method = "play";
    /**
     * The id returned by the report endpoint.
     */
    public String hash = "";

    public String get_url() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;

        String u = url;
        String path = null;

        String[] temp = u.split("[?]");
        u = temp[0];
        if (temp.length > 1) {
            path = temp[1];
        }

        temp = u.split("://");
        String schema = temp[0];
        String tu = temp[1];

        temp = tu.split("/");
        vhost = temp[0];
        host = vhost;

        stream = temp[temp.length - 1];

        int i;
        app = "";
        // Joins every segment between the host and the last one: for H/a/b/s, the loop adds "a/"
        // and then temp[2] gives app "a/b".
        for (i = 1; i < temp.length - 2; i++) {
            app += temp[i] + "/";
        }
        app += temp[i];

        if (path != null) {
            // query parameters are separated by '&'
            temp = path.split("&");
            for (i = 0; i < temp.length; i++) {
                // Any parameter containing "vhost" or "domain" replaces vhost with its text after
                // the first '=', and the last match wins.
                if (temp[i].contains("vhost") || temp[i].contains("domain")) {
                    String[] p = temp[i].split("=");
                    if (p.length > 1) {
                        vhost = p[1];
                    }
                }
            }
        }

        // customer always mirrors the final vhost.
        customer = vhost;
    }

    public JSONObject toJson() throws JSONException {
        JSONObject o = new JSONObject();
        o.put("user", user);
        o.put("customer", customer);
        o.put("vhost", vhost);
        o.put("app", app);
        o.put("stream", stream);
        o.put("host", host);
        o.put("desc", desc);
        o.put("extra0", extra0);
        o.put("extra1", extra1);
        o.put("extra2", extra2);
        o.put("method", method);
        o.put("hash", hash);

        JSONArray jreports = new JSONArray();
        for (int i = 0; i < reports.size(); i++) {
            jreports.put(reports.get(i).toJson());
        }
        o.put("reports", jreports);

        return o;
    }
}
