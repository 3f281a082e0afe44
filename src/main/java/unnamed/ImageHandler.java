// Last step of GameInfoFetcher: the image link carries the board id (mbid) handed to the listener with the info page.
package unnamed;

class ImageHandler extends TextCallback {
    private final GameInfoFetcher fetcher;

    ImageHandler(GameInfoFetcher fetcher) {
        this.fetcher = fetcher;
    }

    public void onSuccess(String respContent, String baseurl) {
        String boardId = GameInfoFetcher.callExtractBetween(this.fetcher, baseurl, "mbid=", "&");
        if (boardId == null || boardId.length() == 0) {
            this.fetcher.listener.onError(baseurl);
            return;
        }
        this.fetcher.listener.onSuccess(boardId, GameInfoFetcher.getContent(this.fetcher));
    }

    public void onError(String err) {
        this.fetcher.listener.onError(err);
    }
}
