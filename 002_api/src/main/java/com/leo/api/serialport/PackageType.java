/*
 * Maps each main command byte of the serial protocol to a name. Most reply types carry their
 * request's code with the high bit set, such as RunAction 0x04 and RunActionBack 0x84, while
 * Sensor 0x20 replies as SensorBack 0x83.
 */
package com.leo.api.serialport;

/**
 * 主命令类型获取类
 * 
 */
public enum PackageType {
	EngineState(0x01), EngineStateBack(0x81), Electronic(0x02), Inquire(0x03),

	Sensor(0x20), SensorBack(0x83),

	RunAction(0x04), RunActionBack(0x84), ActionFile(0x05), ActionFileBack(0x85),

	ActionControFile(0x06), ActionControFileBack(0x86),

	Led(0x07), LedBack(0x87), 

	ActionStop(0x08), ActionStopBack(0x88),
	
	TurnHead(0x0f),

	TurnGear(0x09), TurnGears(0x0a),


	WifiInfo(0x0e), WifiInfoBack(0x8e);

	private int value = 0;

	private PackageType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Overloads the enum's built-in valueOf(String) to look up a received byte. Java bytes are
	 * signed, so reply codes are matched as (byte) casts: 0x84 arrives as -124. Masking with 0xff
	 * and casting back leaves the byte unchanged, and an unlisted code returns null.
	 */
	public static PackageType valueOf(byte ch) {
		PackageType result = null;
		ch = (byte) (ch & 0xff);
		switch (ch) {
		case 0x01:
			result = EngineState;
			break;
		case (byte) 0x81:
			result = EngineStateBack;
			break;
		case 0x02:
			result = Electronic;
			break;
		case 0x03:
			result = Inquire;
			break;
		case 0x20:
			result = Sensor;
			break;
		case 0x04:
			result = RunAction;
			break;
		case (byte) 0x84:
			result = RunActionBack;
			break;
		case 0x05:
			result = ActionFile;
			break;
		case (byte) 0x85:
			result = ActionFileBack;
			break;
		case 0x06:
			result = ActionControFile;
			break;
		case (byte) 0x86:
			result = ActionControFileBack;
			break;
		case 0x07:
			result = Led;
			break;
		case (byte) 0x87:
			result = LedBack;
			break;
		case 0x08:
			result = ActionStop;
			break;
		case (byte) 0x88:
			result = ActionStopBack;
			break;
		case 0x09:
			result = TurnGear;
			break;
		case 0x0A:
			result = TurnGears;
			break;
		case (byte) 0x83:
			result = SensorBack;
			break;
		case 0x0E:
			result = WifiInfo;
			break;
		case (byte) 0x8E:
			result = WifiInfoBack;
			break;
		case 0x0F:
			result = TurnHead;
			break;
		default:
			break;
		}
		return result;
	}
}
