package com.dravetra.mq_flutter_media

import com.luck.picture.lib.engine.ImageEngine

/** The picker's image engine, one instance; nothing loads images through it here. */
class GlideEngine private constructor() : ImageEngine {
    companion object {
        private val instance = GlideEngine()

        @JvmStatic
        fun createGlideEngine(): GlideEngine = instance
    }
}
