/*
 * Holds one selectable group entry in public mutable fields; toString prints the id, name and
 * value in brackets but leaves out the selected flag.
 */
package com.pelsavio.tmmssuite.consumer.main.ui;

public final class GroupTag {
	public String groupId;
	public String groupName;
	public String groupValue;
	public boolean selected;
	
	@Override
	public final String toString() {
		final StringBuilder sb = new StringBuilder();
		sb.append("GroupTag [");
		sb.append(this.groupId);
		sb.append(", ");
		sb.append(this.groupName);
		sb.append(", ");
		sb.append(this.groupValue);
		sb.append("]");
		
		return sb.toString();
	}
}
