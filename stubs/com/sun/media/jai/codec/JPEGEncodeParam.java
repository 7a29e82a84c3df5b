/*
 * Stand-in for com.sun.media.jai.codec.JPEGEncodeParam of Java Advanced Imaging (not served by any
 * registry): the JAI defaults only; JAI.create("filestore", ...) writes JPEG with quality 0.75.
 */
package com.sun.media.jai.codec;

/**
 * Unlike JAI's class, it has no setters such as setQuality.
 */
public class JPEGEncodeParam {
}
