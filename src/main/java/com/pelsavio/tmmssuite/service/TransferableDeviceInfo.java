/*
 * A serializable record of one transferable device or license entry, with public fields filled
 * from outside, plus a comparator for ordering entries for display. makeSureStringNotNull turns
 * null or literal "null" text fields into empty strings. The comparator calls it on both
 * arguments, so sorting changes the objects. Entries are ordered by the TI flag, then by Serial,
 * DisplaySerial, ProductName and ExpirationDate as locale-collated text, and finally with
 * available seats placed first.
 */
package com.pelsavio.tmmssuite.service;

import android.text.TextUtils;

import java.io.Serializable;
import java.text.Collator;
import java.util.Comparator;

public class TransferableDeviceInfo implements Serializable {
	
	/**
	 * Changing this value makes instances serialized earlier fail to deserialize.
	 */
	private static final long serialVersionUID = 914504423707983087L;
	public static final class DisplayComparator implements Comparator<TransferableDeviceInfo>{

		@Override
		public int compare(TransferableDeviceInfo  object1, TransferableDeviceInfo  object2) {
			
			// Uses the default locale's collation, so the text order can differ between locales.
			Collator collator = Collator.getInstance();
			
			// Both entries are normalised in place, so no field compared below is null.
			object1.makeSureStringNotNull();
			object2.makeSureStringNotNull();
						
			// The booleans are compared as the text "false" and "true", so under usual collation
			// non-TI entries come before TI ones.
			int order = collator.compare(""+object1.isTiLicense(), ""+object2.isTiLicense());
			
			if(order != 0)
				return order;
					
			order = collator.compare(object1.Serial, object2.Serial);
			
			if(order != 0)
				return order;			
			
			order = collator.compare(object1.DisplaySerial, object2.DisplaySerial);
			
			if(order != 0)
				return order;
			
			order = collator.compare(object1.ProductName, object2.ProductName);
			
			if(order != 0)
				return order;
			
			// Dates are compared as text, not parsed, so the order is chronological only if the
			// string format sorts that way.
			order = collator.compare(object1.ExpirationDate, object2.ExpirationDate);
			
			if(order != 0)
				return order;	
			
			// When every earlier key ties, an entry with an available seat is placed first.
			return object1.IsAvailbleSeat?-1:1;
		}
		
	}
	
	public String DisplayName;
	public String Serial;
	public String DisplaySerial;
	public String ExpirationDate;
	public String UniqueID;
	public String LicenseGUID;
	public String PID;
	public String VID;
	public boolean IsAvailbleSeat;
	public String UsedSeatNo;
	public String PSSRemainDays;
	public String URL;
	public String SalesItemSubID;
	public String TransferType;
	public String ProductName;
	
	private boolean isNull(String str) {
		// Also matches the literal text "null" in any case, such as "NULL".
		return str == null || str.equalsIgnoreCase("null");
	}
	
	public boolean isMobileDevice() {
		// Not trimmed, unlike isTiLicense: " 1" does not count as mobile. Type "4" counts as both
		// mobile and TI.
		return !TextUtils.isEmpty(TransferType)
				&& (TransferType.equals("1") || TransferType.equals("4"));
	}
	
	/**
	 * A null or empty type counts as TI. After trimming, any value other than "0" or "1" is also
	 * TI.
	 */
	public boolean isTiLicense() {
		if(!TextUtils.isEmpty(TransferType)) {
			String type = TransferType.trim();
			return !(type.equals("0") || type.equals("1"));
		}
		
		return true;
	}
	
	/**
	 * IsAvailbleSeat is a primitive and cannot be null, so it is the only field not handled here.
	 */
	public void makeSureStringNotNull() {

		if (isNull(TransferType))
			TransferType = "";

		if (isNull(DisplayName))
			DisplayName = "";

		if (isNull(Serial))
			Serial = "";

		if (isNull(DisplaySerial))
			DisplaySerial = "";

		if (isNull(ExpirationDate))
			ExpirationDate = "";
		
		if (isNull(UniqueID))
			UniqueID = "";
		
		if (isNull(LicenseGUID))
			LicenseGUID = "";
		
		if (isNull(PID))
			PID = "";
		
		if (isNull(VID))
			VID = ""; 
		
		if (isNull(UsedSeatNo))
			UsedSeatNo = "";
		
		if (isNull(PSSRemainDays))
			PSSRemainDays = "";
		
		if (isNull(URL))
			URL = "";
		
		if (isNull(SalesItemSubID))
			SalesItemSubID = "";
		
		if (isNull(ProductName))
			ProductName = "";
	}
	
	@Override
	public String toString() {
		return new StringBuilder("TransferableDeviceInfo [")
				.append("IsAvailbleSeat=").append(IsAvailbleSeat).append(", ")
				.append("TransferType=").append(TransferType).append(", ")
				.append("DisplayName=").append(DisplayName).append(", ")
				.append("Serial=").append(Serial).append(", ")
				.append("DisplaySerial=").append(DisplaySerial).append(", ")
				.append("ExpirationDate=").append(ExpirationDate).append(", ")
				.append("UniqueID=").append(UniqueID).append(", ")
				.append("LicenseGUID=").append(LicenseGUID).append(", ")
				.append("PID=").append(PID).append(", ")
				.append("VID=").append(VID).append(", ")
				.append("UsedSeatNo=").append(UsedSeatNo).append(", ")
				.append("PSSRemainDays=").append(PSSRemainDays).append(", ")
				.append("URL=").append(URL).append(", ")
				.append("SalesItemSubID=").append(SalesItemSubID).append(", ")
				.append("ProductName=").append(ProductName).append("]")
				.toString();
	}	
}
