/*
 * Stand-in's static files, the URLs under static/ that the seed names: the pages and the update
 * package in static/ beside this file, and for every static/img/<name>.png a placeholder made here,
 * one solid shape in a colour of its own (a disc for a menu icon, brighter for a selected one,
 * <name>_on.png).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.imageio.ImageIO;

class StaticFiles {
    static final String DIR = "stubs/server/standin/";

    static void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(1);
        Path file = Paths.get(DIR + path);
        byte[] body = null;
        String type = "text/html; charset=utf-8";
        if (path.startsWith("static/img/") && path.endsWith(".png")) {
            body = image(path.substring(11, path.length() - 4));
            type = "image/png";
        } else if (Files.isRegularFile(file)) {
            body = Files.readAllBytes(file);
            if (path.endsWith(".apk")) {
                type = "application/vnd.android.package-archive";
            }
        }
        ApiServer.log("GET " + path + (body == null ? " -> 404" : ""));
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (body != null) {
                out.write(body);
            }
        }
    }

    private static byte[] image(String name) throws IOException {
        boolean on = name.endsWith("_on");
        float hue = (name.replace("_on", "").hashCode() & 0xff) / 256f;
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, on ? 0.9f : 0.4f, on ? 1f : 0.75f));
        if (name.startsWith("menu_")) {
            g.fillOval(8, 8, 80, 80);
        } else {
            g.fillRect(0, 0, 96, 96);
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
