/*
 * Download details of one installer: its URL, whose last path segment is the stored file name; the
 * size in bytes as decimal text; the version; and the OS the feed audit groups by.
 */
package com.jaltatia.acs.webdeployment.data;

/**
 * The installer file of an appcast item: where it is downloaded from, its size in bytes, version
 * and operating system (a SparkleOS value).
 */
public class Enclosure {

	private String url;
	private String length;
	private String version;
	private String os;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getOs() {
		return os;
	}

	public void setOs(String os) {
		this.os = os;
	}
}
