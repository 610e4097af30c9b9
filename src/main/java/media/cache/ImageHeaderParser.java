/*
 * Reads an image header from either an InputStream or a ByteBuffer to report the image type or
 * orientation. The orientation variants also take a PatternHolder as arrayPool, and every method
 * may throw IOException.
 */
package media.cache;

import app.featurelist.PatternHolder;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

public interface ImageHeaderParser {
    ImageHeaderParser$ImageType getType(InputStream stream) throws IOException;

    ImageHeaderParser$ImageType getType(ByteBuffer buffer) throws IOException;

    int getOrientation(InputStream stream, PatternHolder arrayPool) throws IOException;

    int getOrientation(ByteBuffer buffer, PatternHolder arrayPool) throws IOException;
}
