/*
 * Checks how Task.setUrl splits a stream URL into host, vhost, app, stream and customer, with
 * vhost and customer equal to the host unless the query names a vhost or a domain.
 */
package com.velreto.library;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TaskTest {
    private static Task parse(String url) {
        Task task = new Task();
        task.setUrl(url);
        return task;
    }

    @Test
    public void setUrlSplitsHostAppAndStream() {
        Task task = parse("rtmp://host/live/stream");
        assertEquals("host", task.host);
        assertEquals("host", task.vhost);
        assertEquals("live", task.app);
        assertEquals("stream", task.stream);
        assertEquals("host", task.customer);
        assertEquals("rtmp://host/live/stream", task.get_url());

        assertEquals("a/b", parse("rtmp://host/a/b/stream").app);
    }

    @Test
    public void setUrlTakesTheVhostFromTheQuery() {
        // A vhost in the query replaces the host as vhost and customer, while host and stream stay
        // as parsed.
        Task task = parse("rtmp://host/live/stream?token=t&vhost=v1");
        assertEquals("v1", task.vhost);
        assertEquals("v1", task.customer);
        assertEquals("host", task.host);
        assertEquals("stream", task.stream);

        // A domain parameter also sets the vhost, here on an http URL with a port and a .flv
        // stream.
        assertEquals("d2", parse("http://host:8080/live/stream.flv?domain=d2").vhost);
    }
}
