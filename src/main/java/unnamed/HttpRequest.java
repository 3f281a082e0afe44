// An HTTP GET on its own thread; the body and the url go to the handler's onSuccess, a failure to onError.
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * Runs one GET per instance on a thread the constructor starts, buffers the whole response, and
 * calls the handler exactly once from that worker thread. The constructor also writes the url's
 * host into the static host field, so it holds the host of the most recently constructed request.
 */
public class HttpRequest implements Runnable {
    public static String host;
    private String url;
    private TextCallback handler;

    public HttpRequest(String url, TextCallback handler) {
        this.url = url;
        this.handler = handler;
        int start = url.indexOf("://") + 3;
        int end = url.indexOf('/', start);
        host = end == -1 ? url.substring(start) : url.substring(start, end);
        new Thread(this).start();
    }

    public void run() {
        HttpConnection connection = null;
        String body = null;
        String error = null;
        try {
            connection = (HttpConnection) Connector.open(this.url);
            connection.setRequestMethod(HttpConnection.GET);
            // Any status other than 200 becomes an "HTTP <code>" error, and the body is not read.
            if (connection.getResponseCode() != HttpConnection.HTTP_OK) {
                error = "HTTP " + connection.getResponseCode();
            } else {
                InputStream input = connection.openInputStream();
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                try {
                    int c;
                    while ((c = input.read()) != -1) {
                        bytes.write(c);
                    }
                } finally {
                    input.close();
                }
                body = new String(bytes.toByteArray(), "UTF-8");
            }
        } catch (Exception e) {
            error = e.toString();
        }
        // Close failures are ignored so they cannot replace the outcome already recorded.
        try {
            if (connection != null) {
                connection.close();
            }
        } catch (Exception e) {
        }
        if (error != null) {
            this.handler.onError(error);
        } else {
            this.handler.onSuccess(body, this.url);
        }
    }
}
