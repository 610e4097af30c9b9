package com.pelsavio.tmmssuite.consumer.mup;

/** The kind of MUP account: "0" is a family administrator (FA), any other value a protected account (PA). */
public enum AccountType {
	FA, PA;

	public static AccountType fromCode(String code) {
		return "0".equals(code) ? FA : PA;
	}
}
