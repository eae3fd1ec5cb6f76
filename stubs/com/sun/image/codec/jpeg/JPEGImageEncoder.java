/*
 * Stand-in for the JPEG codec (com.sun.image.codec.jpeg) that older JDKs carried and current JDKs
 * no longer have. Only the members ShowIt calls; it encodes through the JDK's javax.imageio JPEG
 * writer at the quality set in the JPEGEncodeParam.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
    private final OutputStream out;

    JPEGImageEncoder(OutputStream out) {
        this.out = out;
    }

    public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage img) {
        return new JPEGEncodeParam();
    }

    /** Writes <code>img</code> as JPEG to the stream given to the codec, leaving it open. */
    public void encode(BufferedImage img, JPEGEncodeParam param) throws IOException {
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
        ImageWriteParam iwp = writer.getDefaultWriteParam();
        iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        iwp.setCompressionQuality(param.quality);
        ImageOutputStream ios = ImageIO.createImageOutputStream(out);
        try {
            writer.setOutput(ios);
            writer.write(null, new IIOImage(img, null, null), iwp);
        } finally {
            writer.dispose();
            ios.close();
        }
    }
}
