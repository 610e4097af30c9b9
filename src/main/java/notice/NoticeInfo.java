package notice;

import com.google.gson.JsonIOException;
import com.google.gson.internal.ObjectConstructor;

/**
 * A message with a kind. Kind 1 is the fallback constructor that Dispatcher.createConstructor
 * returns when it cannot create an instance: construct() fails with the message. Kind 5 is the
 * notification center's tail hint row, whose message the list shows.
 */
public final class NoticeInfo implements ObjectConstructor<Object> {
    public final String message;
    public final int kind;

    public NoticeInfo(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public Object construct() {
        throw new JsonIOException(message);
    }
}
