/*
 * Reads ID3v2 metadata from an MP3 file into a SongTag. parse() reads the 10-byte header, computes
 * the tag size from header bytes 6-9, and reads that many bytes plus ten. It then finds each frame
 * by searching that buffer for the frame's four-letter id. Each frame reader sets textEncoding
 * before its bytes are decoded, so each decode uses the encoding of the frame just read. Until
 * parse() runs, getTag() holds only the empty defaults.
 */
package com.drabedex.sleepmusic.music.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Mp3TagReader {
	public String textEncoding = "UTF-16";
	private SongTag tag;

	private InputStream stream;

	/**
	 * The array is in the order of the ID3v2 text-encoding byte values 0 to 3.
	 */
	private static String[] encodings = { "ISO-8859-1", "UTF-16", "UTF-16BE",
			"UTF-8" };

	private String filePath = "";

	public Mp3TagReader(String file) {
		this.filePath = file;
		tag = new SongTag("", "", "", null, "");
	}

	/**
	 * Reads the big-endian size at i+4..i+7, past the id, and the encoding byte at i+10, past two
	 * flag bytes. One is subtracted for the encoding byte. Example: size bytes 00 00 00 06 give 6,
	 * so text runs from i+11 to i+16.
	 */
	private byte[] readTextFrame(byte[] data, int i) {
		int size = (data[i + 4] & 0xFF);
		size = (size << 8) + (data[i + 5] & 0xFF);
		size = (size << 8) + (data[i + 6] & 0xFF);
		size = (size << 8) + (data[i + 7] & 0xFF);
		--size;
		int encoding = data[i + 10] & 0xFF;

		textEncoding = encodings[encoding];
		return ByteArrayUtils.copyOfRange(i + 11, i + 11 + size, data);

	}

	private byte[] readCommentFrame(byte[] data, int i) {
		int size = (data[i + 4] & 0xFF);
		size = (size << 8) + (data[i + 5] & 0xFF);
		size = (size << 8) + (data[i + 6] & 0xFF);
		size = (size << 8) + (data[i + 7] & 0xFF);
		--size;
		int encoding = data[i + 10] & 0xFF;

		textEncoding = encodings[encoding];
		// The three bytes after the encoding byte are the ID3 language code and are skipped. The
		// end stays at i+11+size, so the result is size minus three bytes.
		return ByteArrayUtils.copyOfRange(i + 11 + 3, i + 11 + size, data);
	}

	public void parse() throws Exception {
		try {
			
			stream = new FileInputStream(filePath);
			
			byte[] header = new byte[10];
			stream.read(header, 0, 10);
			
			// The end of 512 is clamped to the header's 10 bytes.
			int index = ByteArrayUtils.indexOf("ID3".getBytes(), header, 1, 512);
			if (index == -1) {
				throw new Exception("");
			} else {
				
				// Tag size is stored as a synchsafe integer in header bytes 6-9
				int size = 0;
				byte[] sizeBytes = ByteArrayUtils.copyOfRange(6, 10, header);
				// Each byte carries 7 bits. Example: bytes 00 00 02 01 give 2*128+1 = 257, so data
				// is 267 bytes.
				size = (sizeBytes[0]) * 2097152 + (sizeBytes[1]) * 16384
						+ (sizeBytes[2]) * 128 + (sizeBytes[3]);
				
				byte[] data = new byte[size + 10];
				stream.read(data, 0, data.length);
				
				index = ByteArrayUtils.indexOf("APIC".getBytes(), data);
				if (index != -1) {
					
					// Picture
					int first = ByteArrayUtils.indexOf(new byte[] { (byte) 0xFF, (byte) 0xD8 }, data);
					// The picture is sliced from the first JPEG start marker FF D8 through the
					// last end marker FF D9. Adding 2 keeps that end marker in the slice.
					int last = ByteArrayUtils.lastIndexOf(new byte[] { (byte) 0xFF, (byte) 0xD9 }, data, 1, data.length) + 2;
					byte[] picbytes = ByteArrayUtils
							.copyOfRange(first, last, data);
					tag.setPicture(picbytes);
				}

				// A frame that is not found leaves the empty string the constructor set.
				index = ByteArrayUtils.indexOf("TIT2".getBytes(), data);
				if (index != -1) {
					byte[] title = readTextFrame(data, index);
					tag.setTitle(new String(title, textEncoding));
				}
				index = ByteArrayUtils.indexOf("TPE1".getBytes(), data);
				if (index != -1) {
					byte[] artist = readTextFrame(data, index);
					tag.setArtist(new String(artist, textEncoding));
				}
				// Album
				index = ByteArrayUtils.indexOf("TALB".getBytes(), data);
				if (index != -1) {
					byte[] album = readTextFrame(data, index);
					tag.setAlbum(new String(album, textEncoding));
				}
				// Comment
				index = ByteArrayUtils.indexOf("COMM".getBytes(), data);
				if (index != -1) {
					byte[] comment = readCommentFrame(data, index);
					tag.setComment(new String(comment, textEncoding));
				}

			}

		} catch (IOException e) {
			// Only IOException is caught here. The exception for a missing "ID3" header still
			// leaves parse(), after the finally block closes the stream.
			e.printStackTrace();
		} finally {
			try {
				if (stream != null) {
					stream.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}	
		
		
	}

	public SongTag getTag() {
		return tag;
	}

	public String getComment() {
		return getTag().getComment();
	}
}
