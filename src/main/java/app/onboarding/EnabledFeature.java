/*
 * Value for one enabled feature: a name and an icon resource id, with equality and hash built from
 * both.
 */
package app.onboarding;

import strings.StringUtils2;

public final class EnabledFeature {
    public final String name;
    public final int iconRes;

    public EnabledFeature(String name, int iconRes) {
        this.name = name;
        this.iconRes = iconRes;
    }

    /**
     * Equal when both name and iconRes match; a null name throws NullPointerException here.
     */
    public boolean equals(Object other) {
        if (this != other) {
            if (!(other instanceof EnabledFeature)) {
                return false;
            } else {
                EnabledFeature feature = (EnabledFeature) other;
                if (!this.name.equals(feature.name)) {
                    return false;
                } else {
                    return this.iconRes == feature.iconRes;
                }
            }
        } else {
            return true;
        }
    }

    /**
     * For a name hash of 10 and iconRes 5 this gives 10*31+5 = 315.
     */
    public int hashCode() {
        int hash = this.name.hashCode();
        return hash * 31 + this.iconRes;
    }

    public String toString() {
        return StringUtils2.appendAndBuild(new StringBuilder("EnabledFeature(name=").append(this.name).append(", iconRes="), this.iconRes, ")");
    }
}
