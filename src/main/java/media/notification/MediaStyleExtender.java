/*
 * Extends MmkvHolder to apply a platform media notification style to a holder's
 * Notification.Builder. The compact-view action indices and the media session token are each
 * copied onto the style only when they are set, and every step goes through MediaStyleUtils.
 */
package media.notification;

import app.fraud.NotificationHelper;

import L1.MmkvHolder;

import android.app.Notification;
import android.media.session.MediaSession;
import android.support.v4.media.session.MediaSessionCompat;

public final class MediaStyleExtender extends MmkvHolder {
    public int[] actionIndices;
    public MediaSessionCompat.Token sessionToken;

    @Override
    public final void apply(NotificationHelper holder) {
        Notification.MediaStyle style = MediaStyleUtils.newMediaStyle();
        MediaSessionCompat.Token token = sessionToken;
        int[] actions = actionIndices;
        if (actions != null) {
            MediaStyleUtils.setShowActionsInCompactView(style, actions);
        }
        if (token != null) {
            // getToken returns the platform MediaSession.Token wrapped by the compat token, which
            // is the type the platform style accepts.
            Object platformToken = token.getToken();
            MediaStyleUtils.setMediaSession(style, (MediaSession.Token) platformToken);
        }
        // The style takes effect only once it is set on holder.smsDao. That field must be a
        // Notification.Builder, or the cast throws ClassCastException.
        MediaStyleUtils.setStyle((Notification.Builder) holder.smsDao, style);
    }

    public MediaStyleExtender(int i) {
        super(i);
    }
}
