package com.pelsavio.vpn.dryamato.data;

import java.util.ArrayList;

public class VpnServerListResponse {

	/**
	 * Elements are untyped, so callers must cast them.
	 */
	public ArrayList server_list; // json array type : [ ]
}
