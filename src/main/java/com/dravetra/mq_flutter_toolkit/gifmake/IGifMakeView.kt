package com.dravetra.mq_flutter_toolkit.gifmake

interface IGifMakeView {
  fun finishPaths()

  /** Called once, on the main thread; [path] is the GIF's file path or uri. */
  fun finishCreate(success: Boolean, path: String)
}
