package com.dormevex.utils;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import com.dormevex.engine.EmuEngine;

/**
 * 圖片工具，裡面提供數個產生圖片的程式可以使用。
 */
public class BitmapUtil
{

	/**
	 * 根據給定的檔案路徑產生 Bitmap，基本上是個 decodeFile() API 的包裝，只不過多增加了一個例外處理。
	 * @param pathName 圖片完整的檔案位址
	 * @param opts Options 參數。預設輸出 RGB565。
	 * @return 回傳一個 Bitmap。如果不成功，回傳 null。
	 */
	public static Bitmap loadBitmap(String pathName, BitmapFactory.Options opts)
	{
		// Caller-supplied options are used unchanged; only the null case gets unscaled RGB_565
		// decoding.
		if(opts == null) {
			opts = new BitmapFactory.Options();
			opts.inScaled = false;  // 取消比例縮放
			opts.inPreferredConfig = Bitmap.Config.RGB_565; // 減少圖片的大小
		}

		try {
			return BitmapFactory.decodeFile(pathName, opts);

		} catch(Exception e) {
			// Any exception during decoding also yields null.
			return null;
		}
	}

	/**
	 * 根據指定的 Bitmap 產生圓角外形的圖片。
	 * @param srcbmp 指定的 Bitmap
	 * @return 回傳一個 Bitmap。
	 */
	public static Bitmap getCroppedBitmap(Bitmap srcbmp)
	{
		int w = srcbmp.getWidth();
		int h = srcbmp.getHeight();

		Rect rect = new Rect(0, 0, w, h);
		RectF rectF = new RectF(0.0f, 0.0f, w, h);

		Bitmap dstbmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstbmp);

		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗鋸齒
		// Radius uses integer division: h=200 gives 10, and any h below 20 gives 0, meaning square
		// corners.
		canvas.drawRoundRect(rectF, h/20, h/20, paint);

		// SRC_IN keeps source pixels only where the rounded rectangle was drawn, so the mask must
		// be painted first.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(srcbmp, rect, rect, paint);

		return dstbmp;
	}

	/**
	 * 根據指定的 Bitmap 產生正方形外形的圖片。
	 * @param srcbmp 指定的 Bitmap
	 * @return 回傳一個 Bitmap。
	 */
	public static Bitmap getSquareBitmap(Bitmap srcbmp)
	{
		Bitmap dstbmp;
		int w = srcbmp.getWidth();
		int h = srcbmp.getHeight();

		Rect src;
		Rect dst;
		if(w > h) {
			dstbmp = Bitmap.createBitmap(h, h, Bitmap.Config.ARGB_8888);
			// Center crop, e.g. w=300, h=200 takes x 50..250. For odd h the source is one pixel
			// narrower than dst and gets stretched.
			src = new Rect(w/2 - h/2, 0, w/2 + h/2, h);
			dst = new Rect(0, 0, h, h);
		} else {
			dstbmp = Bitmap.createBitmap(w, w, Bitmap.Config.ARGB_8888);
			src = new Rect(0, h/2 - w/2, w, h/2 + w/2);
			dst = new Rect(0, 0, w, w);
		}

		Canvas canvas = new Canvas(dstbmp);
		Paint paint = new Paint();
		paint.setAntiAlias(true); // 抗鋸齒

		canvas.drawBitmap(srcbmp, src, dst, paint);
		return dstbmp;
	}

	/**
	 * 建立空白的 Bitmap，圖像是全黑的。
	 * @param width 產生的寬度
	 * @param height 產生的高度
	 * @return 回傳一個 Bitmap。
	 */
	public static Bitmap createBlankBitmap(int width, int height)
	{
		return Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
	}

	/**
	 * 建立 EmuEngine 的 Bitmap 圖片大小的圖片，並直接填滿背景暗色。
	 * @param resources 傳入 getResources() 的資源來源（未使用）
	 * @param resid 圖片資源編號（未使用）
	 * @return 回傳一個 Bitmap。如果不成功，回傳 null。
	 */
	public static Bitmap createDefaultBitmap(Resources resources, int resid)
	{
		try {
			Bitmap bmp = Bitmap.createBitmap(EmuEngine.getBitmapWidth(EmuEngine.TYPE_NES),
					EmuEngine.getBitmapHeight(EmuEngine.TYPE_NES), Bitmap.Config.RGB_565);
			Canvas c = new Canvas(bmp); //准备画布
			c.drawARGB(255, 0, 0, 34); // 0xFF000022

			return bmp;

		} catch(Exception e) {
			return null;
		}
	}

	/**
	 * 以 createDefaultBitmap() 產生的預設圖片建立 SQUARE 正方形的 Bitmap。
	 * @param resources 傳入 getResources() 的資源來源
	 * @param resid 圖片資源編號
	 * @return 回傳一個 Bitmap。
	 */
	public static Bitmap createDefaultSquareBitmap(Resources resources, int resid)
	{
		Bitmap srcbmp = createDefaultBitmap(resources, resid);
		Bitmap dstbmp = getSquareBitmap(srcbmp);
		// The source is only an intermediate, so its pixels are freed once the square copy is
		// drawn.
		srcbmp.recycle();
		return dstbmp;
	}

	/**
	 * 繪製內含指定顏色的正圓型的圖片。
	 * @param color 要繪製的顏色
	 * @param displayScale 顯示的縮放比例
	 * @return 回傳一個正圓型的圖片。
	 */
	public static Bitmap createCircleBitmap(int color, float displayScale)
	{
		int SIZE = (int)(32 * displayScale);

		// 使用 ARGB_4444 比較省記憶體。
		Bitmap b = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_4444);

		Paint p = new Paint();
		p.setStrokeWidth(0.0f);	// 設定筆直粗細。因為要填滿內含。
		p.setAntiAlias(true); 	// 抗鋸齒
		Canvas c = new Canvas(b); // 準備畫布

		p.setColor(Color.BLACK); // 設定黑色
		c.drawCircle(SIZE/2, SIZE/2, SIZE/2, p);

		p.setColor(color); // 設定指定的顏色
		// Inner circle is drawn over the black one, leaving a ring 3*displayScale wide; at scale 2
		// SIZE is 64, radius 32 versus 26.
		c.drawCircle(SIZE/2, SIZE/2, SIZE/2 - (int)(3 * displayScale), p);

		return b;
	}

}
