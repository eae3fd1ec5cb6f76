/*
 * Stand-in for the JPEG codec (com.sun.image.codec.jpeg) that older JDKs carried and current JDKs
 * no longer have. Only the members ShowIt calls: the compression quality of one encoding.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
    float quality = 0.75f;

    JPEGEncodeParam() {}

    /**
     * @param quality 0.0 (smallest file) to 1.0 (best image)
     * @param forceBaseline ignored: the javax.imageio writer always writes baseline JPEG
     */
    public void setQuality(float quality, boolean forceBaseline) {
        this.quality = quality;
    }
}
