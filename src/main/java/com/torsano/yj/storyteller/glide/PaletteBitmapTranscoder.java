/*
 * Lets Glide hand out a PaletteBitmap in place of a plain Bitmap: once the image is decoded,
 * transcode generates its Palette synchronously and wraps the bitmap and palette together in a
 * SimpleResource.
 */
package com.torsano.yj.storyteller.glide;

import android.content.Context;
import android.graphics.Bitmap;

import androidx.palette.graphics.Palette;

import com.bumptech.glide.load.engine.Resource;
import com.bumptech.glide.load.resource.SimpleResource;
import com.bumptech.glide.load.resource.transcode.ResourceTranscoder;

/**
 * Glide transcoder that pairs a loaded bitmap with the Palette generated from it.
 */
public class PaletteBitmapTranscoder implements ResourceTranscoder<Bitmap, PaletteBitmap> {

    public PaletteBitmapTranscoder(Context context) {
    }

    @Override
    public Resource<PaletteBitmap> transcode(Resource<Bitmap> toTranscode) {
        Bitmap bitmap = toTranscode.get();
        Palette palette = new Palette.Builder(bitmap).generate();
        return new SimpleResource<>(new PaletteBitmap(bitmap, palette));
    }

    @Override
    public String getId() {
        // The class name serves as this transcoder's fixed id.
        return PaletteBitmapTranscoder.class.getName();
    }
}
