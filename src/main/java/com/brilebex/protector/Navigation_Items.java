package com.brilebex.protector;

/**
 * One entry of the navigation drawer: title, subtitle and icon.
 */
public class Navigation_Items {

	private String title;
	private String subtitle;
	private int icon;

	public Navigation_Items(String title, String subtitle, int icon) {
		this.title = title;
		this.subtitle = subtitle;
		this.icon = icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public int getIcon() {
		return icon;
	}
}
