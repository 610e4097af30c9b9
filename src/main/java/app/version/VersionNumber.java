/*
 * Holds a dotted numeric version string and orders versions component by component as integers,
 * with equals agreeing with that order.
 */
package app.version;

public final class VersionNumber implements Comparable {
    public final String value;

    public VersionNumber(String value) {
        // Only digits separated by single dots pass, e.g. "1.2.10"; "", "1." and "v1" are
        // rejected.
        if (!value.matches("[0-9]+(\\.[0-9]+)*")) {
            throw new IllegalArgumentException("Invalid version format");
        }
        this.value = value;
    }

    /**
     * A null other ranks below any version. Example: "1.10" against "1.9" compares 10 with 9 and
     * returns 1, and "1.2" against "1.2.0" returns 0. A component above Integer.MAX_VALUE makes
     * parseInt throw NumberFormatException.
     */
    public final int compareVersion(VersionNumber other) {
        if (other == null) {
            return 1;
        }
        String[] parts = value.split("\\.");
        String[] otherParts = other.value.split("\\.");
        int length = Math.max(parts.length, otherParts.length);

        // missing components count as 0
        for(int i = 0; i < length; ++i) {
            int part;
            if (i < parts.length) {
                part = Integer.parseInt(parts[i]);
            } else {
                part = 0;
            }

            int otherPart;
            if (i < otherParts.length) {
                otherPart = Integer.parseInt(otherParts[i]);
            } else {
                otherPart = 0;
            }

            if (part < otherPart) {
                return -1;
            } else if (part > otherPart) {
                return 1;
            }
        }

        return 0;
    }

    @Override
    public final int compareTo(Object other) {
        return this.compareVersion((VersionNumber)other);
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        } else if (other == null) {
            return false;
        } else if (VersionNumber.class != other.getClass()) {
            return false;
        } else {
            // Equality follows compareVersion, so "1.0" equals "1" even though the strings differ.
            return this.compareVersion((VersionNumber)other) == 0;
        }
    }

}
