/*
 * Static helpers around Notification.MediaStyle: creating a style, setting its compact-view
 * actions and media session, and attaching it to a Notification.Builder. applyMediaStyle bundles
 * the two optional settings and returns the same style object it was given.
 */
package media.notification;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public abstract class MediaStyleUtils {
    public static Notification.MediaStyle newMediaStyle() {
        return new Notification.MediaStyle();
    }

    /**
     * A null action array or a null token leaves the matching setting untouched, so a call with
     * both set to null returns the style unchanged.
     */
    public static Notification.MediaStyle applyMediaStyle(Notification.MediaStyle style, int[] actionsInCompact, MediaSessionCompat.Token sessionToken) {
        if (actionsInCompact != null) {
            setShowActionsInCompactView(style, actionsInCompact);
        }
        if (sessionToken != null) {
            Object token = sessionToken.getToken();
            setMediaSession(style, (MediaSession.Token) token);
        }
        return style;
    }

    public static void setMediaSession(Notification.MediaStyle style, MediaSession.Token token) {
        style.setMediaSession(token);
    }

    public static void setStyle(Notification.Builder builder, Notification.MediaStyle style) {
        builder.setStyle(style);
    }

    /**
     * Varargs lets callers pass an int[] or list indices inline, such as 0, 1 to show the first
     * two actions in compact view.
     */
    public static void setShowActionsInCompactView(Notification.MediaStyle style, int... actions) {
        style.setShowActionsInCompactView(actions);
    }
}
