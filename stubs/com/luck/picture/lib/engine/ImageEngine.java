// Stand-in for the PictureSelector picker's image loader; empty, as the stand-in shows no screen.
package com.luck.picture.lib.engine;

public interface ImageEngine {}
