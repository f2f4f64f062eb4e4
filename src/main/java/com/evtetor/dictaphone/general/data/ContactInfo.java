package com.evtetor.dictaphone.general.data;

/**
 * Additional information for a recipient of a recording.
 * 
 */
public final class ContactInfo {
	/** The name of the recipient. */
	private String name;
	
	/** The EMail address of the recipient. */
	private String address;
	
	/** The phone number of the recipient. */
	private String phone;
	
	
	/**
	 * Returns the name of the recipient.
	 * 
	 * @return The name of the recipient.
	 */
	public final String getName() {
		return name;
	}
	
	
	/**
	 * Sets the name of the recipient.
	 * 
	 * @param name
	 *            The name to set.
	 */
	public final void setName(String name) {
		// Stored as given; null and empty names are accepted.
		this.name = name;
	}
	
	
	/**
	 * Returns the EMail address of the recipient.
	 * 
	 * @return The EMail address.
	 */
	public final String getAddress() {
		return address;
	}
	
	
	/**
	 * Sets the EMail address of the recipient.
	 * 
	 * @param address
	 *            The email address to set.
	 */
	public final void setAddress(String address) {
		// No check of the address format is made here.
		this.address = address;
	}
	
	
	/**
	 * Sets the phone number of the recipient.
	 * 
	 * @param phone The phone number to set.
	 */
	public final void setPhone(String phone) {
		// Stored as given, without normalising the number.
		this.phone = phone;
	}
	
	
	/**
	 * Gets the phone number of the recipient.
	 * 
	 * @return Returns the phone number of the recipient.
	 */
	public final String getPhone() {
		return this.phone;
	}
}
