package com.drabedex.sleepmusic.internal.util.codec;

/**
 * Thrown when there is a failure condition during the decoding process.
 */
public class DecoderException extends java.lang.Exception {

	private static final long serialVersionUID = -8524444543640582985L;

	/**
     * Creates a new DecoderException.
     * 
     * @param message the exception detail message
     */
    public DecoderException(String message) {
        // Message only, with no cause, so any underlying error must be described in the text.
        super(message);
    }
    
}
