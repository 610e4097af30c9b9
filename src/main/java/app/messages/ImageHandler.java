/*
 * Delivers decoded bitmaps on the handler's thread: in mode 0 the message carries an ImageRequest,
 * and its bitmap is applied only to a view still tagged with that request's key.
 */
package app.messages;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

public final class ImageHandler extends Handler {
    public final int mode;

    public ImageHandler(int mode) {
        this.mode = mode;
    }

    private final void ignoreMessage(Message message) {
    }

    @Override
    public final void handleMessage(Message message) {
        switch (mode) {
            case 0: {
                ImageRequest request = (ImageRequest) message.obj;
                String path = request.key;
                Bitmap bitmap = request.bitmap;
                ImageView view = request.view;
                // A view whose tag has since changed to another key keeps its current image, so a
                // late result cannot overwrite it.
                if (view.getTag().equals(path)) {
                    view.setImageBitmap(bitmap);
                }
                break;
            }
            default:
                break;
        }
    }
}
