/*
 * Holds one queue ticket's data (business type code, ticket number, count of people ahead, time
 * and address) plus a display label that is derived when the type code is set.
 */
package com.leo.api.cagome.bean;

@SuppressWarnings("unused")
public class QueueInfo {
	private String businessType;
	private String queueNumber;
	private int personsBefoewU;
	private String time;
	private String address;
	private String businessTypeName;

	public String getBusinessType() {
		return businessType;
	}

	public void setBusinessType(String businessType) {
		// Matches the four known codes case-sensitively, so a code such as "A" also sets its fixed
		// label. Any other code keeps the previous label, and a null code throws before the field
		// is assigned.
		if (businessType.equals("A"))
			setBusinessTypeName("个人业务");
		else if (businessType.equals("C"))
			setBusinessTypeName("公司业务");
		else if (businessType.equals("V"))
			setBusinessTypeName("VIP业务");
		else if (businessType.equals("L"))
			setBusinessTypeName("其他");
		this.businessType = businessType;
	}

	public String getQueueNumber() {
		return queueNumber;
	}

	public void setQueueNumber(String queueNumber) {
		this.queueNumber = queueNumber;
	}

	public int getPersonsBefoewU() {
		return personsBefoewU;
	}

	public void setPersonsBefoewU(int personsBefoewU) {
		this.personsBefoewU = personsBefoewU;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBusinessTypeName() {
		return businessTypeName;
	}

	public void setBusinessTypeName(String businessTypeName) {
		this.businessTypeName = businessTypeName;
	}
}
