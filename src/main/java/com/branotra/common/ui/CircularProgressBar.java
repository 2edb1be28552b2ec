/*
 * Paints a grey full ring, an arc over it for _progress out of 100, and the value with a percent
 * sign. setProgress stores the value and invalidates the view so onDraw repaints it with the one
 * reused Paint.
 */
package com.branotra.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A ring that fills clockwise with the progress, 0 to 100, and shows it in its middle.
 */
public class CircularProgressBar extends View {
	int _progress = 0;
	final Paint _paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		_progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A 200-wide view gets a stroke of 20 and a ring inset by 20 on each side.
		float stroke = getWidth() / 10f;
		RectF ring = new RectF(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
		_paint.setStyle(Paint.Style.STROKE);
		_paint.setStrokeWidth(stroke);
		_paint.setColor(Color.LTGRAY);
		canvas.drawArc(ring, 0, 360, false, _paint);
		_paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
		// The sweep starts at the top, -90 degrees; progress 25 sweeps 360 * 25 / 100 = 90
		// degrees.
		canvas.drawArc(ring, -90, 360 * _progress / 100f, false, _paint);
		_paint.setStyle(Paint.Style.FILL);
		_paint.setColor(Color.BLACK);
		_paint.setTextSize(getHeight() / 5f);
		_paint.setTextAlign(Paint.Align.CENTER);
		canvas.drawText(_progress + "%", getWidth() / 2f, getHeight() / 2f + getHeight() / 15f, _paint);
	}
}
