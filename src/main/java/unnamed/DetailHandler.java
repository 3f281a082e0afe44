// Second step of GameInfoFetcher: the detail page; its first image is fetched next.
package unnamed;

/**
 * Receives the detail page text and only forwards to its GameInfoFetcher, either the image address
 * or the failure.
 */
class DetailHandler extends TextCallback {
    private final GameInfoFetcher fetcher;

    DetailHandler(GameInfoFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void onSuccess(String respContent, String baseurl) {
        // A page with no image tag counts as an error, reported with the base URL as its message.
        if (GameInfoFetcher.callExtractBetween(this.fetcher, respContent, "<img src=\"", "\"") == null) {
            this.fetcher.listener.onError(baseurl);
            return;
        }
        // Escaped ampersands in the address are turned back into plain ones before the fetch, e.g.
        // a&amp;b becomes a&b.
        this.fetcher.fetchImage(GameInfoFetcher.callReplaceAll(this.fetcher, this.fetcher.extractImageUrl(respContent), "&amp;", "&"));
    }

    public void onError(String err) {
        this.fetcher.listener.onError(err);
    }
}
