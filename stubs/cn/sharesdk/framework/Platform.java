/*
 * Stand-in for the ShareSDK, which can't be had here: a share platform, known by its name.
 */
package cn.sharesdk.framework;

public class Platform {
	private final String name;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
