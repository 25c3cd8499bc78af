/*
 * Checked exception that only passes a detail message up to Exception for callers to catch.
 */
package com.vivo.imageprocess.codec;

public class GifEncodeException extends Exception {
    public GifEncodeException(String detailMessage) {
        super(detailMessage);
    }
}
