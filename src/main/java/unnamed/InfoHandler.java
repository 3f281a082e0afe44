// First step of GameInfoFetcher: the info page; its first portal link is fetched next.
package unnamed;

class InfoHandler extends TextCallback {
    private final GameInfoFetcher fetcher;

    InfoHandler(GameInfoFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void onSuccess(String respContent, String baseurl) {
        // Kept on the fetcher so ImageHandler can later hand this page to the listener along with
        // the board id.
        GameInfoFetcher.setContent(this.fetcher, respContent);
        // A page with no portal link fails with its own URL as the error.
        if (GameInfoFetcher.callExtractBetween(this.fetcher, respContent, "<a href=\"/portalone/", "\">") == null) {
            this.fetcher.listener.onError(baseurl);
            return;
        }
        // The link's "&amp;" becomes "&" before fetching.
        this.fetcher.fetchDetail(GameInfoFetcher.callReplaceAll(this.fetcher, this.fetcher.extractPageUrl(respContent), "&amp;", "&"));
    }

    public void onError(String err) {
        this.fetcher.listener.onError(err);
    }
}
