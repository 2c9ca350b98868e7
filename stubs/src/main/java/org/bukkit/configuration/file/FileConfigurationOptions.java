// Stand-in for the Bukkit API (org.bukkit.configuration.file.FileConfigurationOptions): the header written
// at the top of the file.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {

	private String header;
	private boolean copyHeader = true;
	private boolean copyDefaults;

	public FileConfigurationOptions header(String value) {
		header = value;
		return this;
	}

	public String header() {
		return header;
	}

	public boolean copyHeader() {
		return copyHeader;
	}

	public FileConfigurationOptions copyHeader(boolean value) {
		copyHeader = value;
		return this;
	}

	/** The plug-ins set no defaults, so with or without this there is nothing to copy. */
	public FileConfigurationOptions copyDefaults(boolean value) {
		copyDefaults = value;
		return this;
	}
}
