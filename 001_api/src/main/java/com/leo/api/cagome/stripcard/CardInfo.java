/*
 * Plain holder for card data: the card string and three track strings, each stored and returned
 * exactly as given through its own setter and getter, with nothing parsed or checked.
 */
package com.leo.api.cagome.stripcard;

/**
 * 银行卡信息
 */
public class CardInfo {
	private String cardString;
	private String track1;
	private String track2;
	private String track3;

	public String getCardString() {
		return cardString;
	}

	public void setCardString(String cardString) {
		this.cardString = cardString;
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
