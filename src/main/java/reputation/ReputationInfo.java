/*
 * Holds a URL reputation result: category, score, risk, wildcard level and cache timing. It offers
 * a copy constructor that falls back to defaults on null, and a toString that unpacks the category
 * into its byte-sized codes.
 */
package reputation;

public class ReputationInfo {
    public static final int[] categoryCodes = {56, 93, 97};
    /**
     * Packs up to four one-byte category codes, with the highest byte first.
     */
    public int category;
    public int score;
    public int risk;
    public int wildcardLevel;
    public long timeToLive;
    public long lastUpdate;

    // Leaves every field at zero; subclasses set their own defaults.
    public ReputationInfo() {
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        String categoryString = "[";
        int categoryCount = 0;
        int category = this.category;
        
        if (category == 0) {
            categoryString = "[0]";
        } else {
            // Each byte of the category value holds one category code, highest byte first.
            for (int i = 0; i < 4; i++) {
                // Shifting left by 8*i moves byte i to the top and >>> 24 takes it unsigned. For
                // example, 0x00380061 gives 56 at i=1 and 97 at i=3, so "[56, 97]".
                int singleCategory = category << (8 * i);
                int extractedCategory = singleCategory >>> 24;
                if (extractedCategory != 0) {
                    categoryString += (categoryCount > 0) ? ", " : "";
                    categoryString += extractedCategory;
                    categoryCount++;
                }
            }
            categoryString += "]";
        }
        
        return stringBuilder.append("category: ")
                .append(categoryString)
                .append(", score: ")
                .append(this.score)
                .append(", risk: ")
                .append(this.risk)
                .append(", timeToLive: ")
                .append(this.timeToLive)
                .append(", wildcard level: ")
                .append(this.wildcardLevel)
                .toString();
    }

    public ReputationInfo(ReputationInfo res) {
        // Defaults are set first so a null source still yields score 100 and wildcard level -1.
        this.category = 0;
        this.score = 100;
        this.risk = 0;
        this.wildcardLevel = -1;
        this.timeToLive = 0;
        this.lastUpdate = 0;
        if (res != null) {
            int category = res.category;
            int score = res.score;
            int risk = res.risk;
            int wildcardLevel = res.wildcardLevel;
            long timeToLive = res.timeToLive;
            this.category = category;
            this.score = score;
            this.risk = risk;
            this.wildcardLevel = wildcardLevel;
            // lastUpdate is not copied and stays 0 whatever the source holds.
            this.timeToLive = timeToLive;
        }
    }
}
