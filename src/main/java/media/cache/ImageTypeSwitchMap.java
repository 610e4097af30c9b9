/*
 * Maps each ImageHeaderParser$ImageType ordinal to a small case index for switch statements: WEBP
 * to 1, WEBP_A to 2 and ANIMATED_WEBP to 3, while every other type keeps the default of 0.
 */
package media.cache;

import com.bumptech.glide.load.ImageHeaderParser$ImageType;

public abstract class ImageTypeSwitchMap {
    // Case indices for switches over the image type.
    public static final int[] $SwitchMap$com$bumptech$glide$load$ImageHeaderParser$ImageType = new int[ImageHeaderParser$ImageType.values().length];

    static {
        // Each assignment has its own try block. If one constant is missing from the enum at run
        // time, only that entry raises NoSuchFieldError, and the remaining entries are still
        // filled in.
        try {
            $SwitchMap$com$bumptech$glide$load$ImageHeaderParser$ImageType[ImageHeaderParser$ImageType.WEBP.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bumptech$glide$load$ImageHeaderParser$ImageType[ImageHeaderParser$ImageType.WEBP_A.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$bumptech$glide$load$ImageHeaderParser$ImageType[ImageHeaderParser$ImageType.ANIMATED_WEBP.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
    }
}
