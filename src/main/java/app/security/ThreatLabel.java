/*
 * Turns scan labels into a display category. A comma-separated virus name is split, and its second
 * field is taken as the category and its third as the subtype. getThreatLabel and isPua then
 * compare these fields case-insensitively against fixed values.
 */
package app.security;

import android.text.TextUtils;

import security.scan.VirusScanResult;

public final class ThreatLabel {

    public final int kind;
    public String category;
    public String subtype;

    public ThreatLabel() {
        kind = 0;
    }

    public ThreatLabel(String label) {
        kind = 1;
        if (!TextUtils.isEmpty(label)) {
            // For example, "X,PUA,Adware" gives category "PUA" and subtype "Adware". The first
            // field is ignored, and a label without commas leaves both fields null.
            String[] tokens = label.split(",");
            if (tokens.length > 1) {
                category = tokens[1].trim();
            }
            if (tokens.length > 2) {
                subtype = tokens[2].trim();
            }
        }
    }

    @Override
    public String toString() {
        switch (kind) {
            case 0:
                // Only the no-argument form prints its fields, and with none set it yields "null
                // null".
                return category + " " + subtype;
            default:
                return super.toString();
        }
    }

    public static boolean isPua(String label) {
        ThreatLabel threatLabel = new ThreatLabel(label);
        if (!TextUtils.isEmpty(threatLabel.category) && threatLabel.category.equalsIgnoreCase("PUA")) {
            return true;
        }
        return false;
    }

    public static String getThreatLabel(VirusScanResult scanResult) {
        String resultLabel = "Normal";
        // Checks run in priority order: fake, then PUA category, then RANSOM subtype, else Threat.
        // isFake is only looked at when a virus name exists.
        if (!TextUtils.isEmpty(scanResult.virusName)) {
            ThreatLabel threatLabel = new ThreatLabel(scanResult.virusName);
            if (scanResult.isFake) {
                resultLabel = "Fake";
            } else if (!TextUtils.isEmpty(threatLabel.category) && threatLabel.category.equalsIgnoreCase("PUA")) {
                resultLabel = "PUA";
            } else if (!TextUtils.isEmpty(threatLabel.subtype) && threatLabel.subtype.equalsIgnoreCase("RANSOM")) {
                resultLabel = "RANSOM";
            } else {
                resultLabel = "Threat";
            }
        } else if (scanResult.marsResult != null && scanResult.marsResult.privacyLevel > 0) {
            // Without a virus name, privacy levels 1 to 3 get a label, and any other level keeps
            // "Normal".
            switch (scanResult.marsResult.privacyLevel) {
                case 1:
                    resultLabel = "Low Privacy";
                    break;
                case 2:
                    resultLabel = "Medium Privacy";
                    break;
                case 3:
                    resultLabel = "High Privacy";
                    break;
            }
        }
        return resultLabel;
    }
}
