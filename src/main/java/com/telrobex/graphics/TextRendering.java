package com.telrobex.graphics;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.opengl.GLUtils;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.telrobex.app.GameActivity;

import javax.microedition.khronos.opengles.GL10;

/**
 * Support for rendering text.
 * 
 * Features:
 * - Draw text with specific settings (font, stroke, shadow, line breaks, etc.),
 *   returning an OpenGL texture and size info.
 * - Measure text without drawing a texture.
 * - Preloading fonts.
 */
public class TextRendering {

    private GameActivity _gameActivity;

    private FontCache _fonts = new FontCache();

    /**
     * Indices into the returned int[]. drawText fills all four slots. measureText returns only the
     * two authored sizes.
     */
    static final int OUTBUFFER_INDEX_AUTHORED_SIZE_X = 0;
    static final int OUTBUFFER_INDEX_AUTHORED_SIZE_Y = 1;
    static final int OUTBUFFER_INDEX_TEXTURE_SIZE_X = 2;
    static final int OUTBUFFER_INDEX_TEXTURE_SIZE_Y = 3;
    static final int OUTBUFFER_SIZE_INFO_LEN = 4;

    public void setGameActivity(GameActivity gameActivity) {
        _gameActivity = gameActivity;

        AssetManager assets = _gameActivity.getApplicationContext().getAssets();
        _fonts.setAssetManager(assets);
    }

    private void assertGameActivityNotNull() {
        if (_gameActivity == null) {
            throw new RuntimeException(
                "_gameActivity is null! _gameActivity should be initialized before calling this method.");
        }
    }

    /**
     * The rez path is prefixed to the name. The cache key is the full path, so one name resolves
     * to one cached Typeface.
     */
    private Typeface getTypeface(String fontName) {
        String fontPath = _gameActivity.getRezPath() + fontName;
        return _fonts.getOrCreate(fontPath);
    }

    /**
     * Preloads a font into the font cache so it does not have to be loaded on first use.
     * 
     * NOTE: This method is optional if the plan is to call `drawText` later, because that will
     * preform the `getTypeFace` call that triggers lazily loading the font.
     */
    public void loadFont(String fontName) {
        assertGameActivityNotNull();
        getTypeface(fontName);
    }

    /**
     * @return [ width, height ]
     */
    public int[] measureText(
        String text,
        String fontName,
        final float textSize,
        final float paddingX,
        final float paddingY,
        final int maxWidth
    ) {
        assertGameActivityNotNull();

        Typeface typeface = getTypeface(fontName);

        TextPaint paint = new TextPaint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);

        // Wrap the text.

        int resultWidth;
        // The desired width is the unwrapped single-line width. Capping it at maxWidth forces
        // StaticLayout to wrap. A maxWidth of 0 or less means no cap.
        resultWidth = (int) Math.ceil(
            StaticLayout.getDesiredWidth(text, paint));
        if (maxWidth > 0) {
            resultWidth = Math.min(resultWidth, maxWidth);
        }
        
        // A spacing multiplier of 1.0 with 0.0 extra keeps the font's own line height; includepad
        // adds the font's top and bottom padding.
        StaticLayout layout = new StaticLayout(
            text,
            paint,
            resultWidth,
            Layout.Alignment.ALIGN_NORMAL,
            1.0f, 0.0f,
            true);

        // Calculate union of bounds in order to get total bounds.
        Rect bounds = new Rect();
        Rect bounds0 = new Rect();

        // The first line seeds bounds and later lines are unioned in. With no lines, bounds stays
        // an empty 0x0 rect.
        final int nLines = layout.getLineCount();
        for (int i = 0; i < nLines; i++) {
            if (i == 0) {
                layout.getLineBounds(0, bounds);
            }
            else {
                layout.getLineBounds(i, bounds0);
                bounds.union(bounds0);
            }
        }

        // Extract size for native caller.

        int authoredSizeX = (int) Math.ceil(bounds.width() + paddingX * 2);
        // Padding is applied on both sides, e.g. bounds 100x30 with paddingX 4 and paddingY 2 give
        // 108x34.
        int authoredSizeY = (int) Math.ceil(bounds.height() + paddingY * 2);
        
        log(String.format(
            "authoredWidth=(%s), authoredHeight=(%s).",
            authoredSizeX, authoredSizeY));

        int[] result = new int[2];

        // A zero on either axis reports both sizes as zero.
        if (authoredSizeX == 0 || authoredSizeY == 0) {
            result[OUTBUFFER_INDEX_AUTHORED_SIZE_X] = 0;
            result[OUTBUFFER_INDEX_AUTHORED_SIZE_Y] = 0;
        }
        else {
            result[OUTBUFFER_INDEX_AUTHORED_SIZE_X] = authoredSizeX;
            result[OUTBUFFER_INDEX_AUTHORED_SIZE_Y] = authoredSizeY;
        }

        return result;
    }

    /**
     * Maps 0 to normal, 1 to centre and 2 to opposite alignment. Any other value throws.
     */
    private Layout.Alignment _convertTacoAlignToAndroidAlign(int tacoAlign) {
        Layout.Alignment result;
        if (tacoAlign == 0) {
            result = Layout.Alignment.ALIGN_NORMAL;
        }
        else if (tacoAlign == 1) {
            result = Layout.Alignment.ALIGN_CENTER;
        }
        else if (tacoAlign == 2) {
            result = Layout.Alignment.ALIGN_OPPOSITE;
        }
        else {
            throw new RuntimeException(
                String.format("Invalid value for tacoAlign of (%s)", tacoAlign));
        }
        return result;
    }

    public int[] drawText(
        String text,
        String fontName,
        final float textSize,
        final int tacoAlign,
        final int maxWidth,
        final float strokeWidth,
        final float paddingX,
        final float paddingY,
        boolean shadowEnabled,
        final float shadowRadius,
        final float shadowDx,
        final float shadowDy,
        final float shadowColor_r,
        final float shadowColor_g,
        final float shadowColor_b,
        final float shadowColor_a,
        final float strokeColor_r,
        final float strokeColor_g,
        final float strokeColor_b,
        final float strokeColor_a
    ) {
        assertGameActivityNotNull();

        // Widths at or below 0.0001 are treated as no stroke.
        final boolean hasStroke = strokeWidth > 0.0001f;

        Layout.Alignment androidAlign = _convertTacoAlignToAndroidAlign(tacoAlign);

        Typeface typeface = getTypeface(fontName);

        TextPaint paint = new TextPaint();
        paint.setTypeface(typeface);
        paint.setTextSize(textSize);
        paint.setAntiAlias(true);

        if (hasStroke) {
            paint.setStrokeWidth(strokeWidth);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeCap(Paint.Cap.ROUND);
            // The style is set before the layout is built. The draw passes below switch it to
            // STROKE, then FILL.
            paint.setStyle(Paint.Style.FILL_AND_STROKE);
        }
        else {
            paint.setStyle(Paint.Style.FILL);
        }

        // The shadow is kept only if it has a blur or an offset and a visible alpha.
        shadowEnabled = shadowEnabled
            && (shadowRadius != 0 || shadowDx != 0 || shadowDy != 0)
            && shadowColor_a > 0;
        if (shadowEnabled) {
            // NOTE: shadowRadius of 0 will be interpretted as no shadow
            paint.setShadowLayer(
                shadowRadius > 0 ? shadowRadius : 0.001f,
                shadowDx,
                shadowDy,
                Color.argb(
                    (int) (shadowColor_a * 255),
                    (int) (shadowColor_r * 255),
                    (int) (shadowColor_g * 255),
                    (int) (shadowColor_b * 255)));
        }

        // Wrap the text.

        int resultWidth;
        resultWidth = (int) Math.ceil(
            StaticLayout.getDesiredWidth(text, paint));
        if (maxWidth > 0) {
            resultWidth = Math.min(resultWidth, maxWidth);
        }
        
        StaticLayout layout = new StaticLayout(
            text,
            paint,
            resultWidth,
            androidAlign,
            1.0f, 0.0f,
            true);

        // Calculate union of bounds in order to get total bounds.
        Rect bounds = new Rect();
        Rect bounds0 = new Rect();

        final int nLines = layout.getLineCount();
        for (int i = 0; i < nLines; i++) {
            if (i == 0) {
                layout.getLineBounds(0, bounds);
            }
            else {
                layout.getLineBounds(i, bounds0);
                bounds.union(bounds0);
            }
        }

        // Create local variables so that we can calculate texture size and pass to native if needed.

        // The bounds of the text does not always start at x 0, so need to take this into account.
        int textLeftX = -bounds.left;
        // The bounds of the text does not always start at y 0, so need to take this into account.
        int textTopY = -bounds.top;

        int authoredSizeX = (int) Math.ceil(bounds.width() + paddingX * 2) ;
        int authoredSizeY = (int) Math.ceil(bounds.height() + paddingY * 2);

        // Texture size will only be populated if we actually create a bitmap and texture.
        // Otherwise a zero-size texture is returned.
        int textureSizeX;
        int textureSizeY;

        if (authoredSizeX != 0 && authoredSizeY != 0) {
            // Sizes are rounded up to powers of two per axis, e.g. 108x34 becomes a 128x64
            // texture. Only the authored region holds text.
            textureSizeX = _nextPowerOfTwoGreaterOrEqualTo(authoredSizeX);
            textureSizeY = _nextPowerOfTwoGreaterOrEqualTo(authoredSizeY);

            log(String.format("Creating bitmap: size=(%s, %s)",
                textureSizeX, textureSizeY));
            Bitmap bitmap = Bitmap.createBitmap(
                textureSizeX,
                textureSizeY,
                Bitmap.Config.ARGB_8888);

            // Fill with the transparent color before adding text.
            final int transparentColor = Color.TRANSPARENT;
            bitmap.eraseColor(transparentColor);

            Canvas canvas = new Canvas(bitmap);

            // Padding offsets the top-left corner of the text.
            // `textLeftX` and `textTopY` are normally zero, but offset if the bounds of
            // the text do not start at zero.
            canvas.translate(textLeftX + paddingX, textTopY + paddingY);
            try {
                if (hasStroke) {
                    // Colour channels arrive as 0..1 floats and are scaled to 0..255 with
                    // truncation, e.g. 0.5 becomes 127.
                    int a = (int) (strokeColor_a * 255);
                    int r = (int) (strokeColor_r * 255);
                    int g = (int) (strokeColor_g * 255);
                    int b = (int) (strokeColor_b * 255);
                    final int strokeColor = Color.argb(a, r, g, b);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setColor(strokeColor);
                    // The stroke pass is drawn first, so the white fill pass covers the inner half
                    // of the outline.
                    layout.draw(canvas);
                }

                paint.setStyle(Paint.Style.FILL);
                final int fillColor = Color.WHITE;
                paint.setColor(fillColor);
                layout.draw(canvas);
            }
            catch (Exception e) {
                // A drawing failure is only logged. The bitmap is still uploaded with whatever was
                // drawn before it.
                log(String.format("Error drawing text. Exception='%s'", e));
            }

            final int[] result = {
                authoredSizeX,
                authoredSizeY,
                textureSizeX,
                textureSizeY };

            // Uploads to level 0 of the texture bound to GL_TEXTURE_2D. This needs a current GL
            // context on the calling thread.
            GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, bitmap, 0);

            // The pixels live in GL after the upload, so the bitmap can be recycled.
            bitmap.recycle();

            return result;
        }
        else {
            log(String.format("Not creating bitmap, authoredSize=(%s, %s).",
                authoredSizeX, authoredSizeY));

            // All zeros mean no texture was uploaded.
            final int[] result = {
                0,
                0,
                0,
                0 };
            return result;
        }
    }

    /**
     * Returns the smallest power of two that is at least value, e.g. 100 gives 128, 128 gives 128,
     * and 0 or 1 give 1.
     */
    private int _nextPowerOfTwoGreaterOrEqualTo(int value) {
        int result = 1;
        while (result < value) {
            result *= 2;
        }
        return result;
    }

    private void log(String msg) {
    }
}
