/*
 * Clips the Volley network image to a circle before it is drawn.
 */
package com.dravilio.app.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * A NetworkImageView drawn inside a circle that fills the smaller side of the view.
 */
public class CircleImageViewNetwork extends NetworkImageView {
    private final Path clipPath = new Path();

    public CircleImageViewNetwork(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerX = getWidth() / 2f;
        float centerY = getHeight() / 2f;
        // The path is reused across draws, so it is reset first, or circles from earlier sizes
        // would pile up.
        clipPath.reset();
        // A 200×120 view gets a circle of radius 60 centred at (100, 60).
        clipPath.addCircle(centerX, centerY, Math.min(centerX, centerY), Path.Direction.CW);
        // The clip must come before super.onDraw, so the image is painted only inside the circle.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
