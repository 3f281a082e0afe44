// Opens a URL in the phone's browser through the MIDlet.
package unnamed;

import javax.microedition.midlet.MIDlet;

public class UrlOpener {
    public static void open(MIDlet midlet, String url) {
        try {
            midlet.platformRequest(url);
        } catch (Exception e) {
            DebugLog.getInstance().log("platformRequest " + url + ": " + e);
        }
    }
}
