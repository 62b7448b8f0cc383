/*
 * A serializable holder describing one attachment. Setters store values unchecked, the strings
 * start null and the size starts at 0.
 */
package com.jaltatia.dawn.mailcalendar.common;

import java.io.Serializable;

/**
 * One attachment of a mail or appointment: where to fetch it, its file name, MIME type and size.
 */
public class AttachmentFile implements Serializable {

	/**
	 * The fixed serial version keeps serialized attachments readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = -6311702264954318190L;

	private String url = null;
	private String filename = null;
	private String filetype = null;
	private int filesize = 0;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFilename() {
		return filename;
	}

	public void setFilename(String filename) {
		this.filename = filename;
	}

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public int getFilesize() {
		return filesize;
	}

	public void setFilesize(int filesize) {
		this.filesize = filesize;
	}
}
