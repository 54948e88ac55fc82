/*
 * Makes a copy of an image with reduced alpha through one lazily created shared instance, whose
 * two pixel buffers are reallocated on every tintImage call.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageTinter
{
  private static ImageTinter instance;
  private int[]              srcPixels;
  private int[]              dstPixels;
  private static int         colorMask;
  
  static {
    ImageTinter.instance = null;
    // Added to 0xFFFFFF in tintImage to form the pixel mask.
    ImageTinter.colorMask = 1879048192;
  }
  
  public static ImageTinter getInstance() {
    if (ImageTinter.instance == null) {
      ImageTinter.instance = new ImageTinter();
    }
    return ImageTinter.instance;
  }
  
  // Copies the image, masking the alpha of every non-transparent pixel and keeping its colour.
  public final Image tintImage(final Image image) {
    this.srcPixels = new int[image.getWidth() * image.getHeight()];
    this.dstPixels = new int[image.getWidth() * image.getHeight()];
    image.getRGB(this.srcPixels, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
    final Image rgbImage = Image.createRGBImage(this.srcPixels, image.getWidth(), image.getHeight(), true);
    for (int n = 0; n < this.dstPixels.length; ++n) {
      // Fully transparent source pixels are skipped and stay 0 in the freshly zeroed destination
      // buffer.
      if ((this.srcPixels[n] & 0xFF000000) != 0x0) {
        // + binds tighter than &, so the mask is colorMask + 0xFFFFFF = 0x70FFFFFF. The RGB bits
        // are kept and an opaque alpha of 0xFF becomes 0x70.
        this.dstPixels[n] = (this.srcPixels[n] & ImageTinter.colorMask + 16777215);
      }
    }
    final Image rgbImage2 = Image.createRGBImage(this.dstPixels, rgbImage.getWidth(), rgbImage.getHeight(), true);
    return rgbImage2;
  }
}
