package com.pelsavio.tmmssuite.service;

import java.io.Serializable;

/** The result of extending the license with an activation code: whether the account is over its seats. */
public class EnterAKResponse implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isOverSeat;
}
