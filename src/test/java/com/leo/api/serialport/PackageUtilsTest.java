/*
 * Checks that PackageUtils.pack builds the control board's frame byte for byte, and that every
 * PackageType code decodes back to its own constant.
 */
package com.leo.api.serialport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PackageUtilsTest {

	/** head, length (data + 3), type, back flag, data, inverted-sum checksum, end */
	@Test
	public void packBuildsTheBoardFrame() {
		byte[] frame = PackageUtils.pack(new int[] { 0x12, 0xF0 }, IsBack.Back.getValue(), PackageType.Led.getValue());
		// The checksum 0xF0 is the inverted low byte of the sum from the length through the data:
		// 0x00+0x05+0x07+0x01+0x12+0xF0 = 0x10F, so the low byte is 0x0F and its inverse is 0xF0.
		assertArrayEquals(new byte[] { (byte) 0xAA, 0x00, 0x05, 0x07, 0x01, 0x12, (byte) 0xF0, (byte) 0xF0, 0x55 }, frame);
	}

	@Test
	public void eachTypeCodeDecodesToItsOwnType() {
		for (PackageType type : PackageType.values()) {
			// Catches two types that share a code, since valueOf would then return the first one.
			assertEquals(type, PackageType.valueOf((byte) type.getValue()));
		}
	}
}
