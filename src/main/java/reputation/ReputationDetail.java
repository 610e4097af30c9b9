/*
 * Extends ReputationInfo with block and exception details and renders them as text, mapping the
 * block type codes 0 to 3 to names. A shared sentinel instance stands for an invalid result.
 */
package reputation;

public final class ReputationDetail extends ReputationInfo {
    /**
     * A single shared instance built with the defaults below; its fields are public and can be
     * changed.
     */
    public static final ReputationDetail kInvalidResult = new ReputationDetail();

    public int blockedType;
    public boolean pcException;
    public boolean wrsException;
    public String source;
    public boolean cacheHit;
    public String tag;
    public String engineName;
    public String detectionSource;
	
    public ReputationDetail() {
        this.category = 0;
        this.score = 100;
        this.risk = 0;
        this.wildcardLevel = -1;
        this.timeToLive = 0L;
        this.lastUpdate = 0L;
        // A blockedType of -1 prints as "UNKNOWN".
        this.blockedType = -1;
        this.pcException = false;
        this.wrsException = false;
        this.source = "";
        this.cacheHit = false;
        this.tag = "";
        this.engineName = "unknown";
        this.detectionSource = "Accessibility";
        System.currentTimeMillis();
    }
	
    public ReputationDetail(ReputationInfo result) {
    	// Only the base fields are copied; this class's fields keep Java defaults, so blockedType
    	// is 0, which prints as "WRS", and source, tag and engineName are null.
    	super(result);
    }
	
    @Override
    public String toString() {
	// Adds block type and flags to the base text; source, tag, engineName and detectionSource are
	// left out.
	String stringBuilder = super.toString() + ", nBlockedType: " + ReputationDetail.blockedTypeName(this.blockedType) + ", bPCException: " + this.pcException + ", bWRSException: " + this.wrsException + ", bCacheHit: " + this.cacheHit;
	return stringBuilder;
    }

    /**
     * Maps 0 to WRS, 1 to PC, 2 to SS_BLACK and 3 to PC_BLACK; any other value, including -1,
     * gives UNKNOWN.
     */
    public static String blockedTypeName(int blockedType) {
        if (blockedType != 0) {
            if (blockedType != 1) {
                if (blockedType != 2) {
                    if (blockedType == 3) {
                        return "PC_BLACK";
                    }
                    return "UNKNOWN";
                }
                return "SS_BLACK";
            }
            return "PC";
        }
        return "WRS";
    }
}
