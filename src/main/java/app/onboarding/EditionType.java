/*
 * Three editions, each carrying a lowercase string code.
 */
package app.onboarding;

public enum EditionType {
    FULL("full"),
    LITE("lite"),
    DIRECT("direct");
    public final String code;
    private EditionType(String code){
        this.code = code;
    }
}
