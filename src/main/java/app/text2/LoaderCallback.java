/*
 * SecureAssetLoader's callbacks: a status with a payload, or notice of a compressed asset.
 */
package app.text2;

import java.io.Serializable;

public interface LoaderCallback {
    void onResult(int status, Serializable opaque);

    void onCompressed();
}
