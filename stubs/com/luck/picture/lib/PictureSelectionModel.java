// Stand-in for the PictureSelector picker's screens and camera. The gallery is the DCIM folder of the
// device's external storage: the person picks its first maxSelectNum images in name order, and
// cancels when there are none. The camera shoots one placeholder photo, a solid-colour 640 x 480
// JPEG, into DCIM/Camera. With isCompress, an image of at least minimumCompressSize KB is re-encoded
// as a JPEG at compressQuality into compressSavePath. The style-only options change nothing.
package com.luck.picture.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.listener.OnResultCallbackListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PictureSelectionModel {
  private final boolean camera;
  private int maxSelectNum = 1;
  private String compressSavePath;
  private boolean compress;
  private int compressQuality = 80;
  private int minimumCompressSize;

  PictureSelectionModel(boolean camera) {
    this.camera = camera;
  }

  public PictureSelectionModel isWeChatStyle(boolean weChatStyle) {
    return this;
  }

  /**
   * The engine is dropped here, whereas PictureSelector keeps it to load the images its screens
   * show.
   */
  public PictureSelectionModel imageEngine(ImageEngine engine) {
    return this;
  }

  public PictureSelectionModel isOriginalImageControl(boolean originalControl) {
    return this;
  }

  public PictureSelectionModel maxSelectNum(int maxSelectNum) {
    this.maxSelectNum = maxSelectNum;
    return this;
  }

  public PictureSelectionModel compressSavePath(String path) {
    this.compressSavePath = path;
    return this;
  }

  public PictureSelectionModel isCompress(boolean compress) {
    this.compress = compress;
    return this;
  }

  public PictureSelectionModel compressQuality(int quality) {
    this.compressQuality = quality;
    return this;
  }

  public PictureSelectionModel minimumCompressSize(int kb) {
    this.minimumCompressSize = kb;
    return this;
  }

  public PictureSelectionModel synOrAsy(boolean synchronous) {
    return this;
  }

  /**
   * PictureSelector opens its own gallery or camera screen and calls the listener only after the
   * person finishes there. This stub shows no screen and calls the listener before forResult
   * returns, on the caller's thread.
   */
  public void forResult(OnResultCallbackListener<LocalMedia> listener) {
    File dcim = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM);
    List<File> files = new ArrayList<>();
    if (camera) {
      files.add(shoot(new File(dcim, "Camera")));
    } else {
      File[] images = dcim.listFiles(file -> file.isFile() && bounds(file).outWidth > 0);
      if (images != null) {
        Arrays.sort(images);
        files.addAll(Arrays.asList(images).subList(0, Math.min(maxSelectNum, images.length)));
      }
    }
    if (files.isEmpty()) {
      listener.onCancel();
      return;
    }
    List<LocalMedia> result = new ArrayList<>();
    for (File file : files) {
      BitmapFactory.Options bounds = bounds(file);
      String compressPath = null;
      if (compress && file.length() >= minimumCompressSize * 1024L) {
        File out = new File(compressSavePath, "compressed_" + file.getName().replaceFirst("\\.[^.]*$", "") + ".jpg");
        writeJpeg(BitmapFactory.decodeFile(file.getPath()), out, compressQuality);
        compressPath = out.getPath();
      }
      result.add(new LocalMedia(file.getAbsolutePath(), file.length(), bounds.outWidth, bounds.outHeight, compressPath));
    }
    listener.onResult(result);
  }

  private static File shoot(File dir) {
    Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
    photo.eraseColor(Color.rgb(70, 130, 180));
    File file = new File(dir, "IMG_" + System.currentTimeMillis() + ".jpg");
    writeJpeg(photo, file, 90);
    return file;
  }

  private static BitmapFactory.Options bounds(File file) {
    BitmapFactory.Options options = new BitmapFactory.Options();
    options.inJustDecodeBounds = true;
    BitmapFactory.decodeFile(file.getPath(), options);
    return options;
  }

  private static void writeJpeg(Bitmap bitmap, File file, int quality) {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) {
      bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
