/*
 * Scanned lead, persisted in the Leads table with eagerly loaded child collections of qualifier
 * answers and attachments. It also builds display strings from its own fields. getName, getAddress
 * and getImages each assemble text for display. isHaveDetails and isQualifierSet report whether
 * contact details or meaningful qualifier answers exist.
 */
package com.mireto.activity.model;

import com.j256.ormlite.dao.ForeignCollection;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.field.ForeignCollectionField;
import com.j256.ormlite.table.DatabaseTable;
import com.mireto.activity.db.dao.LeadDao;
import com.mireto.activity.util.Utility;

import java.io.Serializable;
import java.util.Date;

@DatabaseTable(tableName = "Leads", daoClass = LeadDao.class)
public class Lead implements Serializable {

	@DatabaseField(generatedId = true)
	public int id;
	/**
	 * Not annotated, so it is never stored and exists only in memory.
	 */
	public int no;

	@DatabaseField
	public String username;

	@DatabaseField
	public String showCode;

	@DatabaseField
	public String licenseKey;

	/**
	 * Stored as epoch milliseconds. scanUTC below uses ORMLite's default date storage instead.
	 */
	@DatabaseField(dataType = DataType.DATE_LONG)
	public Date scannedLocalTime;

	@DatabaseField
	public String scanKey;

	@DatabaseField
	public Date scanUTC;

	/**
	 * New leads start as online unless the caller clears this.
	 */
	@DatabaseField
	public boolean isOnline = true;

	@DatabaseField
	public boolean isEmailSent;
	
	@DatabaseField
	public boolean isLeadForward;

	/**
	 * getName appends this in place of lastName when there is no first name.
	 */
	@DatabaseField
	public String lNameChar;

	@DatabaseField
	public String badge;
	
	@DatabaseField
	public String firstName;

	@DatabaseField
	public String lastName;

	@DatabaseField
	public String title;

	@DatabaseField
	public String company;

	@DatabaseField
	public boolean allowDupes;

	@DatabaseField
	public String email;

	@DatabaseField
	public String imageName;
	
	@DatabaseField
	public boolean isRandomSelected;

	@DatabaseField
	public boolean isManualScan;

	/**
	 * Starts empty rather than null, and the same holds for selectedLiteratures.
	 */
	@DatabaseField
	public String notes = "";

	@DatabaseField
	public String street1;

	@DatabaseField
	public String street2;
	
	@DatabaseField
	public String city;

	@DatabaseField
	public String state;

	@DatabaseField
	public String zipCode;

	@DatabaseField
	public String country;

	@DatabaseField
	public String phone;

	@DatabaseField
	public String selectedLiteratures = "";

    @DatabaseField
    public boolean isManualEntry = false;


	/**
	 * Eager, so all qualifiers for this lead are loaded together with the lead.
	 */
	@ForeignCollectionField(columnName = "lead_qualifiers", eager = true)
	public ForeignCollection<LeadQualifier> qualifiers;

	@DatabaseField
	public int rating;

	@DatabaseField
	public long drawTimestamp;

    @DatabaseField
    public boolean isInvalid = false;

	/**
	 * Also eager, and getImages iterates it directly.
	 */
	@ForeignCollectionField(columnName = "lead_attachments", eager = true)
	public ForeignCollection<Attachment> attachments;

	
	
	/**
	 * Returns true when any of title, email, the street lines, city, state, country or phone
	 * passes Utility.isValid. Name, company and zip code are not checked.
	 */
	public boolean isHaveDetails() {
		if (Utility.isValid(title) || Utility.isValid(email)
				|| Utility.isValid(street1) || Utility.isValid(street2) || Utility.isValid(city) || Utility.isValid(state)
				|| Utility.isValid(country) || Utility.isValid(phone))
			return true;
		else
			return false;

	}
	
	/**
	 * Joins attachment paths with commas, giving "a.jpg,b.jpg" for two attachments. No
	 * attachments, or a null collection, gives an empty string.
	 */
	public String getImages(){
		String str = "";
		if(attachments!=null){
		for(Attachment att : attachments){
			str += att.path + ",";
		}
		
		// Removes the comma left after the last path.
		if(str.length()>0 && str.charAt(str.length()-1)==','){
			str = str.substring(0,str.length()-1);
		}
		}
		return str;
	}
	
	
	@Override
	public String toString() {
		String s = "id : " + id + "\n";
		s += "username : " + username + "\n";
		s += "badge : " + badge + "\n";
		s += "showCode : " + showCode + "\n";
		s += "scanKey : " + scanKey + "\n";
		s += "licenseKey : " + licenseKey + "\n";
		s += "scannedLocalTime : " + scannedLocalTime + "\n";
		s += "isOnline : " + isOnline + "\n";
        s += "isInvalid : " + isInvalid + "\n";
		s += "lNameChar : " + lNameChar + "\n";
		s += "firstName : " + firstName + "\n";
		s += "lastName : " + lastName + "\n";
		s += "title : " + title + "\n";
		s += "company : " + company + "\n";
		s += "allowDupes : " + allowDupes + "\n";
		s += "email : " + email + "\n";
		s += "isRandomSelected : " + isRandomSelected + "\n";
		s += "isManualScan : " + isManualScan + "\n";
		s += "rating : " + rating + "\n";
		s += "notes : " + notes + "\n";
		s += "street1 : " + street1 + "\n";
		s += "street2 : " + street2 + "\n";
		s += "city : " + city + "\n";
		s += "state : " + state + "\n";
		s += "zipCode : " + zipCode + "\n";
		s += "country : " + country + "\n";
		s += "phone : " + phone + "\n";
		s += "email : " + email + "\n";
        s += "isManualEntry : " + isManualEntry + "\n";
		s += "qualifiers: ";
		s += "{";
		if (qualifiers != null)
			for (LeadQualifier q : qualifiers) {
				s += q.toString();
			}
		s += "}";
		s += "attachments: ";
		s += "{";
		if (attachments != null)
			for (Attachment a : attachments) {
				s += a.toString();
			}
		s += "}";
		return s;
	};



	/**
	 * Builds "city, state country zip" from whichever parts are non-null. For example, Austin, TX,
	 * " United States ", 78701 becomes "Austin, TX USA 78701". State is added only when city is
	 * present. With no city, a country yields a leading space, as in " Canada".
	 */
	public String getAddress() {
		String address = "";

		if(city!=null){
			address = city;
		}

		if(state!=null && city!=null){
			address += ", " + state;
		}

		if(country!=null){
			// The trimmed, case-insensitive match means that "united states" also becomes USA.
			if(country.trim().equalsIgnoreCase("United States") || this.country.trim().equalsIgnoreCase("United States"))
				address = address + " USA";
			else
				address = address + " " + country;
		}

		if(zipCode!=null){
			address += " " + zipCode;
		}
		return address;
	}

	/**
	 * With first name Ann and last name Lee, the result is "Ann Lee". With no valid first name but
	 * a valid last name, it returns lNameChar rather than lastName. With neither name valid, it
	 * returns an empty string.
	 */
	public String getName() {
		String name = "";
		if (Utility.isValid(firstName)) {
			name += firstName;
		}
		if (Utility.isValid(lastName)) {
			if (Utility.isValid(name)) {
				name += " " + lastName;
			} else {
				name += lNameChar;
			}
		}
		return name;
	}

	/**
	 * Returns true if at least one qualifier has text that passes Utility.isValid and is not "N"
	 * in any case. A null or empty collection gives false.
	 */
	public boolean isQualifierSet() {
		boolean isQualifierSet = false;
		if(qualifiers != null) {
			if (qualifiers.size() > 0) {
				for (LeadQualifier leadQualifier : qualifiers) {
					if (Utility.isValid(leadQualifier.text))
						if (!leadQualifier.text.equalsIgnoreCase("N"))
							isQualifierSet = true;
				}
			}
		}

		return isQualifierSet;
	}

}
