package app.shortcut.input;

import android.content.ClipDescription;
import android.net.Uri;

/**
 * Committed keyboard content (an image or file offered through commitContent): its URI, its
 * description, an optional link, and the platform object it wraps.
 */
public interface ContentInfoSource {

    Uri getContentUri();

    /** Grants temporary read access to the content URI. */
    void requestPermission();

    Uri getLinkUri();

    ClipDescription getDescription();

    /** The platform InputContentInfo behind this content, if any (CallbackDispatcher.commitContent). */
    Object getInputContentInfo();

    default Object unwrap() {
        return getInputContentInfo();
    }
}
