/*
 * Groups the two data-access objects the delete tasks read: dao serves unknown-app deletes and
 * tokenStore serves record deletes.
 */
package app.scan.apps;

import app.net2.LibraryAdapter;

public final class DatabaseHolder {

	public static volatile DatabaseHolder instance;

	public final PromptInfo dao;

	public final SafetyNetTokenStore tokenStore;

	public static final LibraryAdapter lock = new LibraryAdapter(2);

	public DatabaseHolder(SafetyNetTokenStore SafetyNetTokenStore, PromptInfo dao) {
		this.tokenStore = SafetyNetTokenStore;
		this.dao = dao;
	}

}
