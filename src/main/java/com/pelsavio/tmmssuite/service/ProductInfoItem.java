package com.pelsavio.tmmssuite.service;

import java.io.Serializable;

/** One product that GetProductInfoList offers for purchase. */
public class ProductInfoItem extends ProtocolJsonParser.JsonData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String ProductID;
	public String ProductName;
	public String SubscriptionPlanID;
	public String IAPProductType;
	public String Price;
	public String PriceDetail;
	public String LicensePeriod;
	public boolean PremiumService;
}
