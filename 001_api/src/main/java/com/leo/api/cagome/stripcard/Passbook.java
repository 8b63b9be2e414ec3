/*
 * Plain holder for passbook data: account number, passbook number and three track strings, each
 * stored and returned as given through its own setter and getter, with no parsing or checks. The
 * track fields match those of CardInfo.
 */
package com.leo.api.cagome.stripcard;

/**
 * 存折信息
 */
public class Passbook {
	private String accountNo;
	private String passbookNo;
	private String track1;
	private String track2;
	private String track3;

	public String getAccountNo() {
		return accountNo;
	}

	public void setAccountNo(String accountNo) {
		this.accountNo = accountNo;
	}

	public String getPassbookNo() {
		return passbookNo;
	}

	public void setPassbookNo(String passbookNo) {
		this.passbookNo = passbookNo;
	}

	public String getTrack1() {
		return track1;
	}

	public void setTrack1(String track1) {
		this.track1 = track1;
	}

	public String getTrack2() {
		return track2;
	}

	public void setTrack2(String track2) {
		this.track2 = track2;
	}

	public String getTrack3() {
		return track3;
	}

	public void setTrack3(String track3) {
		this.track3 = track3;
	}
}
