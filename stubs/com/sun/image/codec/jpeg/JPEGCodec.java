/*
 * Stand-in for the JPEG codec (com.sun.image.codec.jpeg) that older JDKs carried and current JDKs
 * no longer have. Only the members ShowIt calls; the encoding itself is done by javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {
    private JPEGCodec() {}

    /** An encoder that writes JPEG data to <code>out</code>. */
    public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
        return new JPEGImageEncoder(out);
    }
}
