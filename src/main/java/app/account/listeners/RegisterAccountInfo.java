/*
 * Serializable bundle of the token, country, language and optional names that the password page
 * uses to build the registration request.
 */
package app.account.listeners;

import java.io.Serializable;

public final class RegisterAccountInfo implements Serializable {
    public String countryCode;
    public String languageCode;
    public String optionalNameA;
    public String optionalNameB;
    public String requestToken;
}
