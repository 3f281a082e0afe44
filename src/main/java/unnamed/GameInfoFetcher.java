/*
 * Starts a background thread that requests a fixed game-info URL, pairing each request with a
 * handler bound to this fetcher. It also offers string helpers that pull a portal link or an image
 * source out of returned HTML. The fetched content and the listener are held on the instance, and
 * static package accessors expose the private content field and helpers to other classes.
 */
package unnamed;

public class GameInfoFetcher implements Runnable {
    /**
     * Built once from GameConfig.serverUrl when the instance is created; run always requests this
     * value.
     */
    private String url = GameConfig.serverUrl + "/gamecms/wap/game/gameinfo/GAME_ID";
    private String content;
    TextCallback listener = null;

    public GameInfoFetcher(TextCallback listener) {
        this.listener = listener;
        // The listener is assigned before the thread starts, so run can rely on it, though run may
        // begin before the constructor returns.
        new Thread(this).start();
    }

    public void run() {
        fetchInfo(url);
    }


    /**
     * fetchInfo, fetchDetail and fetchImage differ only in the handler type given to the request,
     * and each handler receives this fetcher.
     */
    public void fetchInfo(String url) {
        new HttpRequest(url, new InfoHandler(this));
    }

    public void fetchDetail(String url) {
        new HttpRequest(url, new DetailHandler(this));
    }

    public void fetchImage(String url) {
        new HttpRequest(url, new ImageHandler(this));
    }

    public String extractPageUrl(String content) {
        if (content == null) {
            return null;
        }
        String urlTemp = "<a href=\"/portalone/";
        String urltemp2 = "\">";
        String urlAll;
        String strTemp = extractBetween(content, urlTemp, urltemp2);
        urlAll = ("http://") + HttpRequest.host + ("/portalone/") + strTemp;
        log("---urlAll:" + urlAll);
        return urlAll;
    }

    public String extractImageUrl(String content) {
        if (content == null) {
            return null;
        }
        String urlTemp = "<img src=\"";
        String urltemp2 = "\"";
        String urlAll;
        String strTemp = extractBetween(content, urlTemp, urltemp2);
        // The src value is appended right after /portalone with no separator, so a src of
        // /img/x.png gives a URL ending in /portalone/img/x.png.
        urlAll = ("http://") + HttpRequest.host + ("/portalone") + strTemp;


        log("---imgUrlAll:" + urlAll);
        return urlAll;
    }

    private String extractBetween(String str, String tag1, String tag2) {

        String retStr = null;
        if (str == null || tag1 == null || tag2 == null) {
            return retStr;
        }
        // Finds the first tag1, then the first tag2 after it, so str a[b]c with tags [ and ] gives
        // b. If tag2 is missing, the rest of str is returned; if tag1 is missing, the result is
        // null.
        int pos1 = str.indexOf(tag1);
        if (pos1 != -1) {
            int pos2 = str.indexOf(tag2, pos1 + tag1.length());
            if (pos2 != -1) {
                retStr = str.substring(pos1 + tag1.length(), pos2);
            } else {
                retStr = str.substring(pos1 + tag1.length());
            }
        }
        return retStr;
    }

    private String replaceAll(String str, String key, String rep) {
        StringBuffer strBuf = new StringBuffer();
        int startIndex = 0;
        int idx;
        // Each pass copies the text before the first match, then rep, and drops the match, so
        // a-b-c with - and + becomes a+b+c. An empty key skips the loop and returns str unchanged.
        while (key.length() > 0 && (idx = str.indexOf(key)) >= 0) {
            startIndex = idx;
            strBuf.append(str.substring(0, startIndex));
            str = str.substring(startIndex + key.length(), str.length());
            strBuf.append(rep);
        }
        strBuf.append(str);
        return strBuf.toString();
    }

    /**
     * The body is empty, so every log call in this class has no effect.
     */
    public void log(String str) {
    }

    static String callReplaceAll(GameInfoFetcher fetcher, String str, String key, String rep) {
        return fetcher.replaceAll(str, key, rep);
    }

    /**
     * Returns its argument so a caller can store and use the content in one expression.
     */
    static String setContent(GameInfoFetcher fetcher, String content) {
        fetcher.content = content;
        return content;
    }

    static String getContent(GameInfoFetcher fetcher) {
        return fetcher.content;
    }

    static String callExtractBetween(GameInfoFetcher fetcher, String str, String tag1, String tag2) {
        return fetcher.extractBetween(str, tag1, tag2);
    }
}
