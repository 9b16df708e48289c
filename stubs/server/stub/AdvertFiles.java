// Stand-in for the P2P platform's server, written for local runs and tests: not the real service.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * What the adverts of /advert/query point at, served by this server itself so that the app never
 * calls another address: each advert's banner image (a solid-colour PNG in the advert's colour,
 * drawn on request) and the page a tap on the banner opens (the advert's title).
 */
final class AdvertFiles {

    static final int WIDTH = 320;
    static final int HEIGHT = 171;

    private AdvertFiles() {
    }

    static void register(HttpServer http, StubState state) {
        http.createContext("/advert/image/", e -> serve(e, state));
        http.createContext("/advert/page/", e -> serve(e, state));
    }

    private static void serve(HttpExchange exchange, StubState state) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            StubState.Advert ad = null;
            synchronized (state) {
                for (StubState.Advert a : state.adverts) {
                    if (path.equals(a.imgUrl) || path.equals(a.url)) {
                        ad = a;
                    }
                }
            }
            int status = 200;
            String type;
            byte[] body;
            if (ad == null) {
                status = 404;
                type = "text/plain; charset=utf-8";
                body = ("No such advert file: " + path).getBytes(StandardCharsets.UTF_8);
            } else if (path.equals(ad.imgUrl)) {
                type = "image/png";
                body = png(WIDTH, HEIGHT, ad.color);
            } else {
                type = "text/html; charset=utf-8";
                String title = ad.title.replace("&", "&amp;").replace("<", "&lt;");
                body = String.format("<html><head><meta charset=\"utf-8\"><title>%s</title></head>"
                        + "<body><h1 style=\"color:#%06X\">%s</h1></body></html>", title, ad.color, title)
                        .getBytes(StandardCharsets.UTF_8);
            }
            System.out.println("[stub] " + exchange.getRequestMethod() + " " + path + " -> HTTP " + status + " " + type);
            exchange.getResponseHeaders().set("Content-Type", type);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        } finally {
            exchange.close();
        }
    }

    /** A width x height PNG of one colour (8-bit RGB, no filter). */
    static byte[] png(int width, int height, int rgb) throws IOException {
        byte[] raw = new byte[height * (1 + width * 3)];
        for (int y = 0, i = 0; y < height; y++) {
            raw[i++] = 0;
            for (int x = 0; x < width; x++) {
                raw[i++] = (byte) (rgb >> 16);
                raw[i++] = (byte) (rgb >> 8);
                raw[i++] = (byte) rgb;
            }
        }
        ByteArrayOutputStream pixels = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(pixels)) {
            z.write(raw);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        chunk(out, "IHDR", ByteBuffer.allocate(13).putInt(width).putInt(height).put((byte) 8).put((byte) 2).array());
        chunk(out, "IDAT", pixels.toByteArray());
        chunk(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(name);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(name);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
