/*
 * Describes a file to upload, given either as a File or path or as a name with raw bytes. The
 * content, file name and MIME type are each filled in on first request and cached in their fields.
 */
package com.drabedex.sleepmusic.client;

import com.drabedex.sleepmusic.internal.util.ImageUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * API File文件
 *
 */
public class FileItem implements Serializable {

	private static final long serialVersionUID = 1L;

	private File file;

	private byte[] content;

	private String fileName;

	private String mimeType;

	public FileItem(File file) {
		this.file = file;
	}

	public FileItem(String fileName, byte[] content) {
		this.fileName = fileName;
		this.content = content;
	}

	public FileItem(String fileName, byte[] content, String mimeType) {
		this(fileName, content);
		this.mimeType = mimeType;
	}

	public FileItem(String path) {
		this(new File(path));
	}

	public byte[] getContent() throws IOException {
		// The file is read only when no bytes were given and it exists; a missing file leaves the
		// content null.
		if (content == null && file != null && file.exists()) {
			InputStream in = null;
			ByteArrayOutputStream bos = null;
			try {
				in = new FileInputStream(file);
				bos = new ByteArrayOutputStream();
				int c = 0;
				// Reads one byte per call and copies everything into memory.
				while ((c = in.read()) != -1) {
					bos.write(c);
				}
				// Cached, so later calls return these bytes without reading the file again.
				content = bos.toByteArray();
			} finally {
				if (bos != null)
					bos.close();
				if (in != null)
					in.close();
			}
		}
		return content;
	}

	public String getFileName() {
		// For byte-based items, or when the file does not exist, this stays at whatever was given,
		// possibly null.
		if (fileName == null && file != null && file.exists()) {
			fileName = file.getName();
		}
		return fileName;
	}

	public String getMimeType() throws IOException {
		if (mimeType == null) {
			// Derived from the image bytes, so this may trigger the file read in getContent.
			mimeType = ImageUtils.getImageMimeType(getContent());
		}
		return mimeType;
	}

}
