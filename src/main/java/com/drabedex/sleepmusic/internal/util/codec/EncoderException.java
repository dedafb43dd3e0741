package com.drabedex.sleepmusic.internal.util.codec;

/**
 * Thrown when there is a failure condition during the encoding process.
 */
public class EncoderException extends java.lang.Exception {

	private static final long serialVersionUID = 639276068312354225L;

	/**
     * Creates a new EncoderException.
     * 
     * @param message The exception detail message
     */
    public EncoderException(String message) {
        // Message only, with no cause, so any underlying error must be described in the text.
        super(message);
    }
    
}
