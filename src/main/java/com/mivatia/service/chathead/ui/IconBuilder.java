/*
 * Draws a head icon as a Drawable: the bitmap clipped to a circle inset by the border width, an
 * optional ring stroked on that circle, and an optional badge on the rim described by a
 * TextBuilder. Each setter stores its value and calls invalidateSelf so the host view redraws.
 * draw works everything out afresh from the current bounds.
 */
package com.mivatia.service.chathead.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

/**
 * A head's icon: the bitmap cut to a circle, a border round it and, when the badge has text, the
 * badge on the rim.
 */
public class IconBuilder extends Drawable {
    private final Paint imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Bitmap image;
    private TextBuilder textBuilder;
    private int borderColor;
    private float borderWidth;

    public void setImages(Bitmap image) {
        this.image = image;
        invalidateSelf();
    }

    public void setTextBuilder(TextBuilder textBuilder) {
        this.textBuilder = textBuilder;
        invalidateSelf();
    }

    public void setBorder(int color, float width) {
        borderColor = color;
        borderWidth = width;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        float cx = bounds.exactCenterX(), cy = bounds.exactCenterY();
        // The circle fits the smaller side, less the border. For example, bounds of 112 by 100
        // with a border of 4 give a radius of 50 - 4 = 46.
        float radius = Math.min(bounds.width(), bounds.height()) / 2f - borderWidth;
        if (image != null && !image.isRecycled()) {
            Path circle = new Path();
            circle.addCircle(cx, cy, radius, Path.Direction.CW);
            canvas.save();
            canvas.clipPath(circle);
            // A null source rect stretches the whole bitmap over the bounds, so a non-square
            // bitmap is distorted before the clip.
            canvas.drawBitmap(image, null, bounds, imagePaint);
            canvas.restore();
        }
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColor(borderColor);
            canvas.drawCircle(cx, cy, radius, paint);
        }
        if (textBuilder != null && !TextUtils.isEmpty(textBuilder.text)) {
            double angle = Math.toRadians(textBuilder.rotation);
            float badgeRadius = radius / 3f;
            // The badge centre sits radius minus badgeRadius from the centre, so the badge touches
            // the rim from inside. With rotation 0 and radius 46, badgeRadius is about 15.3 and
            // the centre lands about 30.7 px right of cx. Screen y grows downward, so larger
            // angles turn clockwise.
            float bx = cx + (float) (Math.cos(angle) * (radius - badgeRadius));
            float by = cy + (float) (Math.sin(angle) * (radius - badgeRadius));
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(textBuilder.backgroundColor);
            canvas.drawCircle(bx, by, badgeRadius, paint);
            paint.setColor(textBuilder.textColor);
            paint.setTextSize(badgeRadius * 1.2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // Shifting the baseline by half of descent plus ascent puts the text's vertical middle
            // on by.
            canvas.drawText(textBuilder.text, bx, by - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        // Alpha and the colour filter change only the bitmap's paint. The border and badge use the
        // other paint.
        imagePaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        imagePaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
