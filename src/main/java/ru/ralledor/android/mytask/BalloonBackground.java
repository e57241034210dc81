/*
 * Draws a rounded rectangle the size of another view, filled with a repeated tile bitmap.
 * setContentView must be called before the first draw, because each onDraw reads that view's width
 * and height, rebuilds the tile drawable and its bounds, and raises this view's minimum size to
 * match.
 */
package ru.ralledor.android.mytask;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

public class BalloonBackground extends View {

    private View content;

    BitmapDrawable drawable;
    Rect rect;


    public BalloonBackground(Context context) {
        super(context);
    }

    public BalloonBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BalloonBackground(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setContentView(View v) {
        content = v;
    }

    private void initTiles(Context context, int width, int height) {

        rect = new Rect(0, 0, width, height);

        drawable = (BitmapDrawable) context.getResources().getDrawable(
                R.drawable.background_tile_light);

        drawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);

        drawable.setBounds(rect);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // A content view not yet laid out reports 0 by 0, which leaves the shape and the tile
        // loops below with nothing to draw.
        final int width = content.getWidth(), height = content.getHeight();

        initTiles(getContext(), width, height);

        super.setMinimumWidth(width);
        super.setMinimumHeight(height);

        super.onDraw(canvas);

        RectF rectF = new RectF(rect);

        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // The grey acts only as a shape mask: with SRC_IN each tile pixel replaces it and keeps
        // only its alpha, so the corner radius of 10 shapes the tiles.
        paint.setColor(0xFF424242);

        // Its own layer keeps SRC_IN below from blending with what is already on screen.
        int layer = canvas.saveLayer(rectF, null, Canvas.ALL_SAVE_FLAG);
        canvas.drawRoundRect(rectF, 10, 10, paint);

        // плитка рисуется только поверх скруглённого фона
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        final Bitmap bitmap = drawable.getBitmap();

        final int bmWidth = bitmap.getWidth(), bmHeight = bitmap.getHeight();

        // Tiles start at the top-left and step by the bitmap size until the rect is covered; the
        // last row and column may overhang and are cut by the layer bounds. Example: width 100
        // with a 40-pixel tile draws at x 0, 40 and 80.
        for (int y = 0, rh = rect.height(); y < rh; y += bmHeight) {

            for (int x = 0, rw = rect.width(); x < rw; x += bmWidth) {

                canvas.drawBitmap(bitmap, x, y, paint);

            }

        }
        canvas.restoreToCount(layer);

    }

}
