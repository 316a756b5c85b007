// Stand-in for the PictureSelector picker's result: one picked or shot image.
package com.luck.picture.lib.entity;

/**
 * getRealPath here returns path itself; the real library keeps a separate file path.
 */
public class LocalMedia {
  private final String path;
  private final long size;
  private final int width;
  private final int height;
  private final String compressPath;

  public LocalMedia(String path, long size, int width, int height, String compressPath) {
    this.path = path;
    this.size = size;
    this.width = width;
    this.height = height;
    this.compressPath = compressPath;
  }

  public String getPath() {
    return path;
  }

  public String getRealPath() {
    return path;
  }

  public long getSize() {
    return size;
  }

  public int getWidth() {
    return width;
  }

  public int getHeight() {
    return height;
  }

  public String getCompressPath() {
    return compressPath;
  }
}
