/*
 * Renders text into a square QR code bitmap with the ZXing writer. The four short overloads fill
 * in defaults and delegate to the full overload: UTF-8, error correction "H", margin "4" (or "0"
 * when a logo is given), and black on white. The full overload builds the encoding hints and
 * encodes a bit matrix. It then paints each module from a color or a scaled background image, and
 * hands the bitmap to addLogo when a logo is supplied. Empty content, a non-positive size or a
 * WriterException yield null.
 */
package com.ixrovio.kidgame.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class QRCodeUtil {

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size) {
        // Plain black-on-white code with a four-module quiet zone; no background or logo is
        // passed, so the zero logo scale is never used.
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", Color.BLACK, Color.WHITE, null, null, 0f);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size,
                                            @ColorInt int color_black, @ColorInt int color_white) {
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4", color_black, color_white, null, null, 0f);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size, @Nullable Bitmap logo, float logoScale) {
        // Uses a zero margin, unlike the other overloads, and passes the logo and its scale
        // through to addLogo.
        return createQRCodeBitmap(content, size,
                "UTF-8", "H", "0",
                Color.BLACK, Color.WHITE, null, logo,logoScale);
    }

    @Nullable
    public static Bitmap createQRCodeBitmap(String content, int size, Bitmap bkg) {
        // The background image supplies the color of the dark modules; light modules stay white.
        return createQRCodeBitmap(content, size, "UTF-8", "H", "4",
                Color.BLACK, Color.WHITE, bkg, null, 0f);
    }

    /**
     * Each hint is optional: a null or empty character set, error correction or margin leaves that
     * hint unset, so ZXing's own default applies. The returned bitmap is size by size pixels, with
     * or without a logo.
     */
    @Nullable
    public static Bitmap createQRCodeBitmap(@Nullable String content, int size, @Nullable String characterSet, @Nullable String errorCorrectio,
                                            @Nullable String margin, @ColorInt int color_black, @ColorInt int color_white, @Nullable Bitmap bkg, @Nullable Bitmap logo, float logoScale) {
        // 字符串内容判空
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        // 宽和高>0
        if (size <= 0) {
            return null;
        }
        // Only WriterException is caught; it is printed and control falls through to the final
        // return null.
        try {
            /* 1.设置二维码相关配置,生成BitMatrix(位矩阵)对象 */
            Hashtable<EncodeHintType, String> hints = new Hashtable<>();
            // 字符转码格式设置
            if (!TextUtils.isEmpty(characterSet)) {
                hints.put(EncodeHintType.CHARACTER_SET, characterSet);
            }
            // 容错级别设置
            if (!TextUtils.isEmpty(errorCorrectio)) {
                // The level travels as a string such as "H", which ZXing turns into its
                // error-correction level.
                hints.put(EncodeHintType.ERROR_CORRECTION, errorCorrectio);
            }
            // 空白边距设置
            if (!TextUtils.isEmpty(margin)) {
                hints.put(EncodeHintType.MARGIN, margin);
            }
            /* 2.将配置参数传入到QRCodeWriter的encode方法生成BitMatrix(位矩阵)对象 */
            BitMatrix bitMatrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);

            //背景处理
            Bitmap background = null;
            if (bkg != null) {
                // The background is stretched, without filtering, to exactly size by size so
                // getPixel(x, y) below is valid for every module coordinate.
                background = Bitmap.createScaledBitmap(bkg, size, size, false);
            }

            /* 3.创建像素数组,并根据BitMatrix(位矩阵)对象为数组元素赋颜色值 */
            int[] pixels = new int[size * size];
            // Row-major fill: pixel (x, y) goes to index y * size + x, matching the stride given
            // to setPixels. For size 3, pixel (2, 1) lands at index 5.
            for (int y = 0; y < size; y++) {
                for (int x = 0; x < size; x++) {
                    if (bitMatrix.get(x, y)) {
                        if (background != null) {
                            // Dark modules take the background pixel at the same spot, so the
                            // image shows only through the dark parts of the code.
                            pixels[y * size + x] = background.getPixel(x, y);
                        } else {
                            pixels[y * size + x] = color_black;//黑色色块
                        }
                    } else {
                        pixels[y * size + x] = color_white;//白色色块
                    }
                }
            }
            /* 4.创建Bitmap对象,根据像素数组设置Bitmap每个像素点的颜色值,并返回Bitmap对象 */
            Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
            // Offset 0 and stride size copy the whole array into the bitmap in one call.
            bitmap.setPixels(pixels, 0, size, 0, 0, size, size);

            //如果有logo则更新
            if (logo != null) {
                // With a logo the composited copy is returned instead of the plain code bitmap.
                logo = addLogo(bitmap, logo, logoScale);
                return logo;
            }
            return bitmap;
        } catch (WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 在二维码中间添加Logo图案
     * 保持返回的新bitmap宽高不变
     *
     * @param src      原二维码图片
     * @param logo     logo图片
     * @param logoScale logo缩放级别
     * @return 新的二维码bitmap（可能为空）
     */
    @Nullable
    private static Bitmap addLogo(@Nullable Bitmap src, @Nullable Bitmap logo, float logoScale) {
        // A null source yields null, and a null logo returns the source unchanged.
        if (src == null) {
            return null;
        }
        if (logo == null) {
            return src;
        }
        // Scales outside 0..1 fall back to 0.2, so the logo spans a fifth of the code's width and
        // height.
        if (logoScale <0 || logoScale >1) {
            logoScale = 0.2f;
        }
        //获取image的宽高
        int srcWidth = src.getWidth();
        int srcHeight = src.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(srcWidth, srcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The code is drawn first at full size so the logo is painted on top of it.
        canvas.drawBitmap(src, 0, 0, null);
        //logo缩放
        canvas.scale(srcWidth * logoScale / logoWidth, srcHeight * logoScale / logoHeight, srcWidth / 2, srcHeight / 2);
        // The canvas was scaled about the center by srcWidth * logoScale / logoWidth (and likewise
        // for height). Drawing the logo centered at its own size therefore lands it centered at
        // logoScale of the code size. Example: a 400 px code, scale 0.2 and a 100 px logo give
        // factor 0.8. The logo is drawn from 150 to 250 and ends up spanning 160 to 240, 80 px
        // wide.
        canvas.drawBitmap(logo, srcWidth / 2 - logoWidth / 2, srcHeight / 2 - logoHeight / 2, null);
        return bitmap;
    }
}
