/*
 * Identifies an image format from marker bytes at fixed offsets at the start of a buffer.
 * getImageMimeType then maps that result to a MIME type.
 */
package com.drabedex.sleepmusic.internal.util;

public abstract class ImageUtils {

    public static String detectImageType(byte[] data) {
        String type = null;
        // Null input, or input shorter than 10 bytes, skips every test and yields null, because
        // the JPG test reads up to index 9.
        if (data != null && data.length >= 10) {
            if ((data[0] == 'G') && (data[1] == 'I') && (data[2] == 'F')) {
                type = "GIF";
            } else if ((data[1] == 'P') && (data[2] == 'N') && (data[3] == 'G')) {
                type = "PNG";
            } else if ((data[6] == 'J') && (data[7] == 'F') && (data[8] == 'I') && (data[9] == 'F')) {
                type = "JPG";
            } else if ((data[0] == 'B') && (data[1] == 'M')) {
                type = "BMP";
            } else {// error , unknown type
            }

        }

        return type;
    }

    public static String getImageMimeType(byte[] data) {
        // Returned whenever detection gives null, including for null or short input.
        String mimeType = "application/octet-stream";

        String type = detectImageType(data);
        if ("JPG".equals(type)) {
            mimeType = "image/jpeg";
        } else if ("GIF".equals(type)) {
            mimeType = "image/gif";
        } else if ("PNG".equals(type)) {
            mimeType = "image/png";
        } else if ("BMP".equals(type)) {
            mimeType = "image/bmp";
        }
        return mimeType;
    }

}
