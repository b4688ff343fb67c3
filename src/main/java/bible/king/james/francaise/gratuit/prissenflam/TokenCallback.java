/*
 * TokenRegistrar calls both methods on the main thread.
 */
package bible.king.james.francaise.gratuit.prissenflam;

/**
 * Hears how sending the messaging token to the registration server ended.
 */
public interface TokenCallback {

    void onSuccess(String result);

    void onFailure(String error);
}
