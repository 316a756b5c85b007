// Stand-in for the PictureSelector picker library: opens the picker's gallery or camera, which
// PictureSelectionModel plays since no screen or camera can be shown here.
package com.luck.picture.lib;

import android.app.Activity;

public final class PictureSelector {
  public static PictureSelector create(Activity activity) {
    return new PictureSelector();
  }

  public PictureSelectionModel openGallery(int chooseMode) {
    return new PictureSelectionModel(false);
  }

  public PictureSelectionModel openCamera(int chooseMode) {
    return new PictureSelectionModel(true);
  }
}
