package com.dravetra.mq_flutter_toolkit

/**
 * File-private, so only code in this file can use this tag.
 */
private const val TAG = "Flutter"
