/*
 * Start and stop contract shared by DesktopManager and DesktopService.
 */
package com.leo.api.control.desktop;

public interface IDesktopControl {
	public void startDesktop();
	public void stopDesktop();
}
