/*
 * Configures and builds a Picasso Transformation that draws the source bitmap, through a shader,
 * into a new bitmap of the same size, shaped as a rounded rectangle or an oval. The setters return
 * the builder so calls chain. Each build returns an independent transformation.
 */
package com.drabedex.sleepmusic.view;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Builds a Picasso transformation that rounds the corners of a bitmap (radius in pixels), or cuts
 * it to an oval.
 */
public class RoundedTransformBuilder {

    /**
     * Measured in pixels; the default of 0 keeps the corners square.
     */
    private float radius;
    /**
     * When true, the radius is ignored and the bitmap is cut to the oval that fills its bounds.
     */
    private boolean oval;

    public RoundedTransformBuilder setRadius(float radius) {
        this.radius = radius;
        return this;
    }

    public RoundedTransformBuilder setOval(boolean oval) {
        this.oval = oval;
        return this;
    }

    public Transformation build() {
        // Copied into final locals, so a transformation already built keeps its shape and key if
        // the builder's setters are called again later.
        final float radius = this.radius;
        final boolean oval = this.oval;
        return new Transformation() {
            @Override
            public Bitmap transform(Bitmap source) {
                // ARGB_8888 has an alpha channel, so the area outside the drawn shape stays
                // transparent.
                Bitmap output = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(output);
                Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                // The shader paints the source pixels onto whatever shape is drawn; CLAMP matters
                // only outside the bitmap, which the shape never reaches.
                paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
                RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
                if (oval) {
                    canvas.drawOval(rect, paint);
                } else {
                    // Both corner radii are equal, so each corner is a circular arc; a radius of 0
                    // draws a plain rectangular copy.
                    canvas.drawRoundRect(rect, radius, radius, paint);
                }
                // Picasso wants the source recycled when another bitmap is returned.
                source.recycle();
                // The source has already been recycled, so only the output is still valid.
                return output;
            }

            @Override
            public String key() {
                // The key carries both settings, so Picasso caches different shapes apart, e.g.
                // "rounded(radius=8.0, oval=false)" and "rounded(radius=8.0, oval=true)".
                return "rounded(radius=" + radius + ", oval=" + oval + ")";
            }
        };
    }
}
