/*
 * Helpers for BufferedImage work: aspect-preserving and multi-pass scaling, clearing and
 * overlaying images, reading an image's size from a URL or file, and creating screen-compatible
 * images. getSmartScaledInstance picks a target size and interpolation, then calls
 * getScaledInstance, which draws through a chain of images made by createImage. createImage lazily
 * caches the default screen's GraphicsConfiguration in a shared static field. The getImageSize
 * overloads open an ImageIO stream, read only the header through readDimensions, and return an
 * empty Dimension when anything fails. FakeImage reports any width and height while storing just
 * one pixel.
 */
package com.quabelix.ui;

import com.quabelix.io.LogManager;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Transparency;
import java.awt.image.BandedSampleModel;
import java.awt.image.BufferedImage;
import java.awt.image.DataBuffer;
import java.awt.image.ImageObserver;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

/**
 * Utility class to handle UI components
 */
public final class GraphicsUtils {

    /**
     * Default screen configuration, looked up on the first createImage call and reused afterwards.
     */
    private static GraphicsConfiguration graphicsConfig;

    private GraphicsUtils() {
    }
    
    /**
     * Smartly scale an image
     *
     * @param image the image to scale
     * @param maxSize the max size (width or height) to scale the image to
     * @return the new scaled image
     */
    public static BufferedImage getSmartScaledInstance(BufferedImage image, int maxSize) {
        int w = image.getWidth();
        int h = image.getHeight();
        Dimension newSize;
        // Only an image smaller than maxSize in both directions is returned untouched. An image
        // equal to maxSize on one side still goes through the size calculation below.
        if (w < maxSize && h < maxSize) {
            // No need to resize
            return image;
        } else if (w / h > 20) {
            // Uses integer division, so a 2100x100 image gives 21 and is squashed to a strip
            // maxSize wide and 5 high.
            newSize = new Dimension(maxSize, 5);
        } else if (h / w > 20) {
            newSize = new Dimension(5, maxSize);
        } else {
            // Scale to fit image into box
            double ratio = (double) w/h;
            if (ratio > 1) {
                // Scales the longer side to maxSize and keeps the aspect ratio. For 800x600 with
                // maxSize 200, height is (int)(600 / 4.0) = 150, giving 200x150.
                newSize = new Dimension(maxSize, (int) (h / (w / (double) maxSize)));
            } else if (ratio < 1) {
                newSize = new Dimension((int) (w / (h / (double) maxSize)), maxSize);
            } else {
                newSize = new Dimension(maxSize, maxSize);
            }
        }
        // If the computed size equals the current one, for example 200x100 with maxSize 200, no
        // copy is made.
        if (newSize.width == image.getWidth() && newSize.height == image.getHeight()) {
            return image;
        }
        // Use special scaling to keep quality
        if (newSize.width < image.getWidth()
                && newSize.height < image.getHeight()
                && (image.getType() == BufferedImage.TYPE_INT_ARGB
                || image.getType() == BufferedImage.TYPE_INT_RGB)) {
            // Bilinear is used only when both sides shrink and the image is INT_ARGB or INT_RGB;
            // every other case uses bicubic. Both calls ask for multi-pass scaling.
            image = getScaledInstance(image, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BILINEAR, true);
        } else {
            image = getScaledInstance(image, newSize.width, newSize.height, RenderingHints.VALUE_INTERPOLATION_BICUBIC, true);
        }
        return image;
    }

    /**
     * Convenience method that returns a scaled instance of the
     * provided {@code BufferedImage}.
     *
     * @param img the original image to be scaled
     * @param targetWidth the desired width of the scaled instance,
     * in pixels
     * @param targetHeight the desired height of the scaled instance,
     * in pixels
     * @param hint one of the rendering hints that corresponds to
     * {@code RenderingHints.KEY_INTERPOLATION} (e.g.
     * {@code RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR},
     * {@code RenderingHints.VALUE_INTERPOLATION_BILINEAR},
     * {@code RenderingHints.VALUE_INTERPOLATION_BICUBIC})
     * @param higherQuality if true, this method will use a multi-step
     * scaling technique that provides higher quality than the usual
     * one-step technique (only useful in downscaling cases, where
     * {@code targetWidth} or {@code targetHeight} is
     * smaller than the original dimensions, and generally only when
     * the {@code BILINEAR} hint is specified)
     * @return a scaled version of the original {@code BufferedImage}
     */
    public static BufferedImage getScaledInstance(BufferedImage img,
            int targetWidth,
            int targetHeight,
            Object hint, boolean higherQuality) {
        // A null hint falls back to bilinear.
        if (hint == null) {
            hint = RenderingHints.VALUE_INTERPOLATION_BILINEAR;
        }
        BufferedImage ret = img;
        int w, h;
        // Images outside sRGB are first redrawn into a compatible image of the same size, so that
        // the scaling passes read sRGB pixels.
        if (!img.getColorModel().getColorSpace().isCS_sRGB()) {
            // Convert non sRGB images (e.g. CMYK) first
            ret = createImage(img.getWidth(), img.getHeight());
            Graphics2D g2 = ret.createGraphics();
            g2.drawImage(img, 0, 0, null);
            g2.dispose();
        }
        // In multi-pass mode, sizes start at the source size and halve in each pass. In one-pass
        // mode they start at the target, so the loop runs exactly once.
        if (higherQuality) {
            // Use multi-step technique: start with original size, then
            // scale down in multiple passes with drawImage()
            // until the target size is reached
            w = img.getWidth();
            h = img.getHeight();
        } else {
            // Use one-step technique: scale directly from original
            // size to target size with a single drawImage() call
            w = targetWidth;
            h = targetHeight;
        }
        // Each side is halved while above its target and clamped when it drops below. For example,
        // 1000x800 to 300x200 goes to 500x400, then to 300x200, in two passes. Upscaling clamps at
        // once to the target, so it takes a single pass.
        do {
            if (higherQuality && w > targetWidth) {
                w /= 2;
            }
            if (w < targetWidth) {
                w = targetWidth;
            }
            if (higherQuality && h > targetHeight) {
                h /= 2;
            }
            if (h < targetHeight) {
                h = targetHeight;
            }
            // Each pass draws the previous result into a new translucent image of the pass size.
            // The previous result is dropped.
            BufferedImage tmp = createImage(w, h);
            Graphics2D g2 = tmp.createGraphics();
            g2.setRenderingHint(RenderingHints.KEY_INTERPOLATION, hint);
            g2.drawImage(ret, 0, 0, w, h, null);
            g2.dispose();
            ret = tmp;
        } while (w != targetWidth || h != targetHeight);
        return ret;
    }
    
    /**
     * Clean the given image to be transparent
     *
     * @param image the image to clean
     */
    public static void clearImage(BufferedImage image) {
        Graphics2D g2 = image.createGraphics();
        // Clears the whole image to fully transparent white; clearRect fills with the background
        // colour.
        g2.setBackground(new Color (255,255,255,0));
        g2.clearRect(0, 0, image.getWidth(), image.getHeight());
        g2.dispose();
    }
    
    /**
     * Draw an image on another image
     *
     * @param source the image to draw on the other one
     * @param dest the image drawn on, at its top left corner
     */
    public static void copyImage(Image source, BufferedImage dest) {
        copyImage(source, dest, 0, 0);
    }

    /**
     * Draw an image on another image
     *
     * @param source the image to draw on the other one
     * @param dest will contain the two images
     * @param xoffset x offset from top left corner
     * @param yoffset y offset from top left corner
     */
    public static void copyImage(Image source, BufferedImage dest, int xoffset, int yoffset) {
        // Draws the source at its natural size; parts falling outside dest are clipped.
        Graphics2D g2 = dest.createGraphics();
        g2.drawImage(source, xoffset, yoffset, null);
        g2.dispose();
    }

    /**
     * Get a picture size
     *
     * @param urlAddress the picture URL
     * @return a Dimension object with width and height
     */
    public static Dimension getImageSize(String urlAddress) {
        try {
            // A malformed address is logged, and an empty Dimension is returned instead of
            // throwing.
            return getImageSize(new URL(urlAddress));
        } catch (MalformedURLException ex) {
            LogManager.logInfo("Invalid URL: " + urlAddress);
        }
        return new Dimension();
    }

    /**
     * Get a picture size
     *
     * @param logoUrl the picture URL
     * @return a Dimension object with width and height
     */
    public static Dimension getImageSize(URL logoUrl) {
        // Both the URL stream and the ImageIO stream are closed by try-with-resources. Any failure
        // is logged and gives an empty Dimension.
        try (InputStream imageInput = logoUrl.openStream();
                ImageInputStream iis = ImageIO.createImageInputStream(imageInput)) {
            return readDimensions(iis);
        } catch (Exception ex) {
            LogManager.logInfo("Failed to read image dimensions for " + logoUrl);
        }
        return new Dimension();
    }

    /**
     * Get a picture size
     *
     * @param pictureFile the local picture file
     * @return a Dimension object with width and height
     */
    public static Dimension getImageSize(File pictureFile) {
        // Reads straight from the file through an ImageIO stream. On failure it logs the absolute
        // path and returns 0x0.
        try (ImageInputStream iis = ImageIO.createImageInputStream(pictureFile)) {
            return readDimensions(iis);
        } catch (Exception ex) {
            LogManager.logInfo("Failed to read image dimensions for file " + pictureFile.getAbsolutePath());
        }
        return new Dimension();
    }

    private static Dimension readDimensions(ImageInputStream input) throws IOException {
        // Uses the first reader that recognises the stream and asks only for the size of image 0,
        // which can be read from the header. The reader is disposed even when reading throws. If
        // no reader matches, the result is 0x0.
        Iterator<ImageReader> readers = ImageIO.getImageReaders(input);
        if (readers.hasNext()) {
            ImageReader reader = readers.next();
            try {
                reader.setInput(input);
                return new Dimension(reader.getWidth(0), reader.getHeight(0));
            } finally {
                reader.dispose();
            }
        }
        return new Dimension();
    }

    /**
     * Create a transparent image compatible with the default screen
     *
     * @param width of the image to create
     * @param height of the image to create
     * @return an empty transparent image
     * @throws java.lang.OutOfMemoryError if it fails to create the image
     */
    public static BufferedImage createImage(int width, int height) throws OutOfMemoryError {
        return createImage(width, height, true);
    }

    /**
     * Create an image compatible with the default screen
     *
     * @param width of the image to create
     * @param height of the image to create
     * @param isTransparent set whether the image is transparent or not
     * @return an empty image
     * @throws java.lang.OutOfMemoryError if it fails to create the image
     */
    public static BufferedImage createImage(int width, int height, boolean isTransparent) throws OutOfMemoryError {
        // Screen lookup happens only once; later calls reuse the cached configuration.
        if (graphicsConfig == null) {
            GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
            GraphicsDevice screenDevice = ge.getDefaultScreenDevice();
            graphicsConfig = screenDevice.getDefaultConfiguration();
        }
        try {
            // Translucent images get an alpha channel, and opaque ones do not.
            return graphicsConfig.createCompatibleImage(width, height, 
                isTransparent ? Transparency.TRANSLUCENT : Transparency.OPAQUE);
        } catch (Exception ex) {
            // If the screen configuration cannot create the image, a plain INT_ARGB or INT_RGB
            // BufferedImage of the same size is returned.
            return new BufferedImage(width, height,
                isTransparent ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        }
    }
    
    /**
     * Create a fake image (doesn't hold any data)
     *
     * @param width of the image to create
     * @param height of the image to create
     * @return an empty transparent image
     */
    public static BufferedImage createFakeImage(int width, int height) {
        // Lets callers pass around an image of any reported size without allocating its pixels.
        return new FakeImage(width, height);
    }

    /**
     * Image that has no data
     */
    static final class FakeImage extends BufferedImage {
           
        /**
         * Reported size, returned by the width and height getters in place of the real 1x1 size.
         */
        private int width;
        private int height;

        public FakeImage(int width, int height) {            
            // The real pixel storage is a single ARGB pixel, whatever size is requested.
            super(1, 1, BufferedImage.TYPE_INT_ARGB);
            this.width = width;
            this.height = height;            
        }

        @Override
        public final int getWidth() {
            return width;
        }

        @Override
        public final int getWidth(ImageObserver obs) {
            return width;
        }

        @Override
        public final int getHeight() {
            return height;
        }

        @Override
        public final int getHeight(ImageObserver obs) {
            return height;
        }

        @Override
        public final Raster getData() {
            // Keeps a copy of the one-pixel data buffer but describes it, as getRaster does, with a
            // banded int sample model of the reported size, anchored at the origin.
            Raster raster = super.getData();
            return Raster.createRaster(new BandedSampleModel(DataBuffer.TYPE_INT, width, height,
                    raster.getNumBands()), raster.getDataBuffer(), new Point(0,0));
        }

        @Override
        public final Raster getData(Rectangle rect) {
            return getData();
        }

        @Override
        public final WritableRaster getRaster() {
            WritableRaster raster = super.getRaster();
            // Builds a banded int sample model of the reported size with the same number of bands,
            // over the one-pixel buffer.
            BandedSampleModel newBandModel = new BandedSampleModel(DataBuffer.TYPE_INT, width, height, raster.getNumBands());
            return WritableRaster.createWritableRaster(newBandModel, 
                    raster.getDataBuffer(), new Point(0,0));
        }
    }
}
