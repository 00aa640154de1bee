/*
 * Small working replacement for the android-ndk-gif library's GifEncoder, whose native code
 * cannot run on this host. It writes a looping animated GIF, one frame per encodeFrame call,
 * and hands the encoding to the JDK's javax.imageio GIF writer.
 */
package com.waynejo.androidndkgif;

import android.graphics.Bitmap;

import java.awt.image.BufferedImage;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.imageio.stream.MemoryCacheImageOutputStream;

/**
 * init opens the file and the GIF writer. Each encodeFrame call appends one frame, and the first
 * call also starts the sequence and sets endless looping. close ends the sequence only if a frame
 * was written. Unlike the library, whose EncodingType has several constants that pick its encoder,
 * this stub has one constant and init ignores the argument.
 */
public class GifEncoder {

    public enum EncodingType {
        ENCODING_TYPE_FAST
    }

    private FileOutputStream file;
    private ImageWriter writer;
    private ImageOutputStream output;
    private int width;
    private int height;
    private boolean firstFrame;

    public void init(int width, int height, String path, EncodingType encodingType) throws FileNotFoundException {
        this.width = width;
        this.height = height;
        firstFrame = true;
        file = new FileOutputStream(path);
        output = new MemoryCacheImageOutputStream(file);
        writer = ImageIO.getImageWritersByFormatName("gif").next();
        writer.setOutput(output);
    }

    /**
     * Adds one frame shown for delayMs. Returns false when it cannot be written.
     */
    public boolean encodeFrame(Bitmap bitmap, int delayMs) {
        if (bitmap.getWidth() != width || bitmap.getHeight() != height) {
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        try {
            if (firstFrame) {
                writer.prepareWriteSequence(null);
            }
            IIOMetadata metadata = writer.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(image), null);
            String format = metadata.getNativeMetadataFormatName();
            IIOMetadataNode root = (IIOMetadataNode) metadata.getAsTree(format);
            IIOMetadataNode control = child(root, "GraphicControlExtension");
            control.setAttribute("disposalMethod", "none");
            control.setAttribute("userInputFlag", "FALSE");
            control.setAttribute("transparentColorFlag", "FALSE");
            control.setAttribute("transparentColorIndex", "0");
            control.setAttribute("delayTime", String.valueOf(delayMs / 10));
            if (firstFrame) {
                // NETSCAPE2.0 with loop count 0: the animation repeats for ever.
                IIOMetadataNode loop = new IIOMetadataNode("ApplicationExtension");
                loop.setAttribute("applicationID", "NETSCAPE");
                loop.setAttribute("authenticationCode", "2.0");
                loop.setUserObject(new byte[]{1, 0, 0});
                child(root, "ApplicationExtensions").appendChild(loop);
            }
            metadata.setFromTree(format, root);
            writer.writeToSequence(new IIOImage(image, null, metadata), null);
            firstFrame = false;
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void close() {
        try {
            if (!firstFrame) {
                writer.endWriteSequence();
            }
            output.close();
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            writer.dispose();
        }
    }

    private static IIOMetadataNode child(IIOMetadataNode root, String name) {
        for (int i = 0; i < root.getLength(); i++) {
            if (root.item(i).getNodeName().equals(name)) {
                return (IIOMetadataNode) root.item(i);
            }
        }
        IIOMetadataNode node = new IIOMetadataNode(name);
        root.appendChild(node);
        return node;
    }
}
