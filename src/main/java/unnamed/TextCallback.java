/*
 * Abstract receiver for a request's outcome: the response content with its base URL, or an error
 * message.
 */
package unnamed;

public abstract class TextCallback {

    public abstract void onSuccess(String respContent, String baseurl);

    public abstract void onError(String err);
}
