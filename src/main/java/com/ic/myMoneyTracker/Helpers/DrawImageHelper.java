/*
 * Draws a small round badge near the bottom-right of a copy of a drawable resource and leaves the
 * resource itself unchanged. DrawNumberOnImage paints a red disc with a white ring and a white
 * number and returns a Bitmap. DrawWarningOnImage paints a yellow disc with a black "!" and
 * returns a Drawable. Both scale the badge position and size from the image width and height.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Use this class to draw text on images.
 */
public class DrawImageHelper {

    public static Bitmap DrawNumberOnImage(Context context, int number, int imageResourceID){
        Context mContext = context.getApplicationContext();

        Resources resources = mContext.getResources();
        // The decoded bitmap is copied as a mutable ARGB_8888 bitmap because a Canvas can only
        // draw into a mutable bitmap.
        Bitmap icon = BitmapFactory.decodeResource(resources, imageResourceID).copy(Bitmap.Config.ARGB_8888, true);

        Paint paint = new Paint();
        paint.setAntiAlias(true);paint.setDither(true);paint.setFilterBitmap(true);
        paint.setColor(0xFF808080);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(16);
        paint.setShadowLayer(2, 0, 2, 0xFF000000);

        // Badge centre and radius scale with the image: for a 48x48 icon, x = 48 - 17.1 = 30.9, y
        // = 48 - 19.2 = 28.8 and the radius is 12.6.
        float x = icon.getWidth() - (icon.getWidth() / 2.8f);
        float y = icon.getHeight() - (icon.getHeight() / 2.5f);
        float radius = icon.getWidth() / 3.8f;
        // Text size follows the radius and replaces the 16 set above, so the number grows with the
        // badge.
        paint.setTextSize(radius);

        Canvas canvas = new Canvas(icon);

        // center circle
        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(Color.RED);
        // The red disc is 2 pixels smaller than the white disc drawn first, which leaves a white
        // ring around it.
        canvas.drawCircle(x, y, (radius - 2), paint);

        String s = String.valueOf(number);

        paint.setFakeBoldText(true);
        paint.setColor(Color.WHITE);
        // Text is drawn upward from its baseline, so moving the baseline down by a third of the
        // radius puts the digits roughly at the centre of the circle.
        canvas.drawText(s, x, y + (radius / 3f), paint);

        return icon;
    }

    public static Drawable DrawWarningOnImage(Context context, int imageResourceID){
        Context mContext = context.getApplicationContext();

        Resources resources = mContext.getResources();
        Bitmap icon = BitmapFactory.decodeResource(resources, imageResourceID).copy(Bitmap.Config.ARGB_8888, true);

        float x = icon.getWidth() - (icon.getWidth() / 3.8f);
        float y = icon.getHeight() - (icon.getHeight() / 3.8f);
        float radius = icon.getWidth() / 4.5f;

        Paint paint = new Paint();
        paint.setAntiAlias(true);paint.setDither(true);paint.setFilterBitmap(true);

        Canvas canvas = new Canvas(icon);

        paint.setShadowLayer(2, 0, 2, 0xFF000000);  // to see shadow

        // center circle

        paint.setColor(Color.WHITE);
        canvas.drawCircle(x, y, radius, paint);
        paint.setColor(0xFFFFFF00);
        canvas.drawCircle(x, y, radius - 2, paint);

        Paint paintText = new Paint();
        paintText.setColor(Color.BLACK);
        paintText.setFakeBoldText(true);
        paintText.setTextSize(radius * 1.5f); // to extend outside circle
        paintText.setAntiAlias(true);
        paintText.setDither(true);paintText.setFilterBitmap(true);
        paintText.setTextAlign(Paint.Align.CENTER);

        canvas.drawText("!", x, y + (radius / 2f), paintText);

        // Unlike DrawNumberOnImage, this wraps the bitmap in a BitmapDrawable built with the
        // caller's resources.
        return new BitmapDrawable(context.getResources(), icon);
    }
}
