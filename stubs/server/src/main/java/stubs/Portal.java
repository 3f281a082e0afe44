// Stand-in for the game server's channel portal (HTTP pages GameInfoFetcher reads for the board id); not the real server.
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Portal implements Closeable, HttpHandler {
    public static final int PORT = 6103;
    // game id -> board id, handed out in order of first request
    private final Map<String, Integer> boards = new ConcurrentHashMap<>();
    private final HttpServer http;

    private Portal(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.start();
    }

    public static Portal start(int port) throws IOException {
        return new Portal(port);
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void close() {
        http.stop(0);
    }

    // gameinfo/<id> -> link to /portalone/<id>; /portalone/<id> -> image whose link carries mbid; /portalone/img -> the image
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        String info = "/gamecms/wap/game/gameinfo/", one = "/portalone/";
        int code = 200;
        String type = "text/html; charset=UTF-8";
        byte[] body;
        if (path.startsWith(info) && path.length() > info.length()) {
            String game = path.substring(info.length());
            body = page("游戏信息", "<a href=\"/portalone/" + game + "\">进入游戏专区</a>");
        } else if (path.equals(one + "img")) {
            type = "image/png";
            body = PNG;
        } else if (path.startsWith(one) && path.length() > one.length()) {
            String game = path.substring(one.length());
            Integer board = boards.get(game);
            if (board == null) {
                synchronized (boards) {
                    board = boards.get(game);
                    if (board == null) {
                        board = Integer.valueOf(1000 + boards.size() + 1);
                        boards.put(game, board);
                    }
                }
            }
            body = page("专区", "<img src=\"/img?mbid=" + board + "&amp;game=" + game + "\" alt=\"\"/>");
        } else {
            code = 404;
            body = page("404", "not found");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] page(String title, String content) {
        try {
            return ("<html><head><title>" + title + "</title></head><body>" + content + "</body></html>").getBytes("UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    // a 1x1 transparent PNG
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
}
