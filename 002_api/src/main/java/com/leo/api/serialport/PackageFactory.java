/*
 * Builds a command frame by passing payload, reply flag value and type value to PackageUtils.pack;
 * both branches make the same call.
 */
package com.leo.api.serialport;

/**
 * 数据包的创建工厂
 * 
 */
public class PackageFactory {
	public static byte[] createPackage(PackageType type, IsBack isBack, int[] cmd) {
		 
			if (type == PackageType.RunAction) {
				byte[] data = PackageUtils.pack(cmd, isBack.getValue(), type.getValue());
				return data;
			} else {
				byte[] data = PackageUtils.pack(cmd, isBack.getValue(), type.getValue());
				return data;
			}
	}
}
