/*
 * Holds a fixed list of seventeen candidate mount paths for SD-card style storage, spread over
 * /storage, /removable and /mnt. The array is public, so any caller can reassign its elements.
 */
package app.storage.sdcard;

public abstract class SdCardPaths {
    public static final String[] sdCardPaths = {
        "/storage/sdcard0",
        "/storage/sdcard1",
        "/storage/sdcard2",
        "/storage/external_SD",
        "/storage/extSdCard",
        "/storage/ext_sd",
        "/storage/removable/sdcard1",
        "/removable/MicroSD",
        "/mnt/udisk",
        "/mnt/sdcard-ext",
        "/mnt/sdcard/ext_sd",
        "/mnt/sdcard/SD_CARD",
        "/mnt/sdcard/extra_sd",
        "/mnt/external_sd",
        "/mnt/ext_card",
        "/mnt/extrasd_bind",
        "/mnt/ext_sdcard"
    };
}
