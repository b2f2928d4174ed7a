/* Stand-in for the Zebra printer SDK (not served by any registry): a device that cannot be reached here; discovery finds no printer and connecting fails. */
package com.zebra.sdk.graphics;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/** Reads image files for printing. */
public class ZebraImageFactory {

	public static ZebraImageI getImage(String fileName) throws IOException {
		final BufferedImage img = ImageIO.read(new File(fileName));
		if (img == null)
			throw new IOException("Not an image: " + fileName);
		return new ZebraImageI() {
			public int getWidth() {
				return img.getWidth();
			}

			public int getHeight() {
				return img.getHeight();
			}
		};
	}
}
