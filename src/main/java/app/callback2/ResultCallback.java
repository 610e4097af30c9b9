/*
 * Callback that receives an SslEngineInput token together with an AccountClickListener.
 */
package app.callback2;

import app.net.frame.AccountClickListener;
import app.net.frame.SslEngineInput;

public interface ResultCallback {

    void onResult(SslEngineInput accountToken, AccountClickListener authResultHelper);

}
