/*
 * Checks three helpers in isolation: downscaling by GraphicsUtils.getSmartScaledInstance, the
 * raster bounds of images from createFakeImage, and font strings from FontUtils.encodeFont.
 */
package com.quabelix.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.image.Raster;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

class HelpersTest {

    private static Dimension scaled(int width, int height, int maxSize) {
        BufferedImage image = GraphicsUtils.getSmartScaledInstance(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), maxSize);
        return new Dimension(image.getWidth(), image.getHeight());
    }

    @Test
    void smartScalingKeepsTheAspectRatioAndSquashesStrips() {
        BufferedImage small = new BufferedImage(100, 50, BufferedImage.TYPE_INT_RGB);
        // An image already within the limit is returned as the same object.
        assertSame(small, GraphicsUtils.getSmartScaledInstance(small, 200));
        // 800x600 into 200: the long side becomes 200 and the short one 600*200/800 = 150.
        assertEquals(new Dimension(200, 150), scaled(800, 600, 200));
        assertEquals(new Dimension(150, 200), scaled(600, 800, 200));
        // Ratio alone would give 2100x100 a height of about 9.5; the helper is expected to squash
        // such strips to 5.
        assertEquals(new Dimension(200, 5), scaled(2100, 100, 200));
    }

    @Test
    void fakeImageDataHasItsReportedSize() {
        for (Dimension size : new Dimension[] {new Dimension(1000, 500), new Dimension(640, 480)}) {
            BufferedImage image = GraphicsUtils.createFakeImage(size.width, size.height);
            // A raster of a 10x10 region must still report the full image bounds.
            for (Raster raster : new Raster[] {image.getData(), image.getData(new Rectangle(0, 0, 10, 10))}) {
                assertEquals(new Rectangle(size), raster.getBounds());
            }
        }
    }

    @Test
    void fontsAreEncodedWithTheirStyleAndSize() {
        assertTrue(FontUtils.encodeFont(new Font(Font.DIALOG, Font.BOLD | Font.ITALIC, 12)).endsWith("-BOLDITALIC-12"));
        // The false argument leaves the size off the end.
        assertTrue(FontUtils.encodeFont(new Font(Font.DIALOG, Font.ITALIC, 12), false).endsWith("-ITALIC"));
        assertTrue(FontUtils.encodeFont(new Font(Font.DIALOG, Font.PLAIN, 9)).endsWith("-PLAIN-9"));
    }
}
