// Stand-in for the PictureSelector picker's media types: images only.
package com.luck.picture.lib.config;

public final class PictureMimeType {
  public static int ofImage() {
    return 1;
  }
}
