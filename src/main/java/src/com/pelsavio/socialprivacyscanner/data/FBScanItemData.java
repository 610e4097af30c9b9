/*
 * Serializable holder for one scan item: an id, a title, a description, a map of possible values
 * keyed by integer, a set of risky values and the current value. isRisk ties these together by
 * checking the current value against the risk set. The collections are stored and returned as the
 * same references, not copied.
 */
package com.pelsavio.socialprivacyscanner.data;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class FBScanItemData implements Serializable {

	/**
	 * A fixed serialVersionUID keeps the serialized form readable as long as the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 6569423408248445343L;

	private String itemId;
	private String title;
	private String desc;
	private Map<Integer, String> possibleValueMap;
	private Set<String> riskSet;
	private String current;
	
	public String getCurrent() {
		return current;
	}
	public String getDesc() {
		return desc;
	}
	public String getItemId() {
		return itemId;
	}
	public Map<Integer, String> getPossibleValueMap() {
		return possibleValueMap;
	}
	public Set<String> getRiskSet() {
		return riskSet;
	}
	public String getTitle() {
		return title;
	}
	/**
	 * setRiskSet must be called first, because riskSet starts null. For example, with riskSet
	 * {"Public"}, a current value of "Public" gives true and "Friends" gives false.
	 */
	public boolean isRisk() {
		return riskSet.contains(current);
	}
	public void setCurrent(String current) {
		this.current = current;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setPossibleValueMap(Map<Integer, String> possibleValueMap) {
		this.possibleValueMap = possibleValueMap;
	}
	public void setRiskSet(Set<String> riskSet) {
		this.riskSet = riskSet;
	}
	public void setTitle(String title) {
		this.title = title;
	}
}
