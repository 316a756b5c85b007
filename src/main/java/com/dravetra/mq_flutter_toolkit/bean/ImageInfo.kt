package com.dravetra.mq_flutter_toolkit.bean

/** One frame of a GIF: the image file and the mark drawn on it. */
class ImageInfo {
  var path: String = ""
  var mark: String = ""
}
