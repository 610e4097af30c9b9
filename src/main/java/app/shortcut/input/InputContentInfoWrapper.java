/*
 * Adapts the platform InputContentInfo to the ContentInfoSource interface by forwarding each
 * getter and requestPermission to one held instance. It is built either around an existing object,
 * which must be an InputContentInfo because it is cast, or from a content URI, a description and a
 * link URI. getInputContentInfo and unwrap both return that same instance.
 */
package app.shortcut.input;

import android.content.ClipDescription;
import android.net.Uri;
import android.view.inputmethod.InputContentInfo;

public final class InputContentInfoWrapper implements ContentInfoSource {

    public final InputContentInfo contentInfo;

    public InputContentInfoWrapper(Object source) {
        this.contentInfo = (InputContentInfo) source;
    }

    public InputContentInfoWrapper(Uri uri, ClipDescription description, Uri linkUri) {
        this.contentInfo = new InputContentInfo(uri, description, linkUri);
    }

    @Override
    public Uri getContentUri() {
        return contentInfo.getContentUri();
    }

    @Override
    public void requestPermission() {
        contentInfo.requestPermission();
    }

    @Override
    public Uri getLinkUri() {
        return contentInfo.getLinkUri();
    }

    @Override
    public ClipDescription getDescription() {
        return contentInfo.getDescription();
    }

    @Override
    public Object getInputContentInfo() {
        return contentInfo;
    }

    @Override
    public Object unwrap() {
        return contentInfo;
    }
}
