package com.pelsavio.tmmssuite.email;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.LinkedHashSet;
import java.util.Set;

/** The email addresses of the accounts on this device that the app may see. */
public class EmailListHelper {
	private final Context context;

	public EmailListHelper(Context context) {
		this.context = context;
	}

	/** The addresses, comma separated and without repeats; "" when there are none. */
	public String getEmailList() {
		Set<String> emails = new LinkedHashSet<>();
		try {
			for (Account account : AccountManager.get(context).getAccounts()) {
				if (account.name != null && Patterns.EMAIL_ADDRESS.matcher(account.name).matches()) {
					emails.add(account.name);
				}
			}
		} catch (SecurityException e) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (String email : emails) {
			if (sb.length() > 0) sb.append(',');
			sb.append(email);
		}
		return sb.toString();
	}
}
