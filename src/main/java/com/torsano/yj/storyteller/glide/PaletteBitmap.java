/*
 * Carries a decoded bitmap together with its colour palette as one immutable pair.
 */
package com.torsano.yj.storyteller.glide;

import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

public class PaletteBitmap {
  public final Bitmap bitmap;
  public final Palette palette;

  public PaletteBitmap(Bitmap bitmap, Palette palette) {
    this.bitmap = bitmap;
    this.palette = palette;
  }
}
