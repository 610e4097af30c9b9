/*
 * Immutable value for one welcome-intro feature: a name plus three int resource ids for its image,
 * title and description.
 */
package app.onboarding;

public final class WelcomeIntroFeatureItem {
    public final String name;
    public final int imageResId;
    public final int titleResId;
    public final int descResId;

    public WelcomeIntroFeatureItem(String name, int imageResId, int titleResId, int descResId) {
        this.name = name;
        this.imageResId = imageResId;
        this.titleResId = titleResId;
        this.descResId = descResId;
    }

    /**
     * Equal only when the name and all three ids match; a null name throws NullPointerException
     * here.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof WelcomeIntroFeatureItem)) {
                return false;
            } else {
                WelcomeIntroFeatureItem item = (WelcomeIntroFeatureItem) other;
                if (!this.name.equals(item.name)) {
                    return false;
                } else if (this.imageResId != item.imageResId) {
                    return false;
                } else if (this.titleResId != item.titleResId) {
                    return false;
                } else {
                    return this.descResId == item.descResId;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * Folds the fields in order with multiplier 31. With a name hash of 1 and ids 2, 3 and 4 the
     * result is ((1*31+2)*31+3)*31+4 = 31810. Large ids simply wrap on int overflow.
     */
    public int hashCode() {
        int hash = this.name.hashCode();
        hash = hash * 31 + this.imageResId;
        hash = hash * 31 + this.titleResId;
        return hash * 31 + this.descResId;
    }

    public String toString() {
        return "WelcomeIntroFeatureItem(name=" + this.name + ", imageResId=" + this.imageResId + ", titleResId=" + this.titleResId + ", descResId=" + this.descResId + ")";
    }
}
