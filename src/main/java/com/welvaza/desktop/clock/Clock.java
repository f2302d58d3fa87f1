/*
 * Loads eleven number images from assets once, then paints the current local hour and minute as
 * HH:MM over a translucent rounded panel at a caller-given position. Callers build one Clock and
 * call draw for each frame. The Paint and RectF are reused across calls, so draw24 resets the
 * color, anti-aliasing, style, alpha and shader before it paints.
 */
package com.welvaza.desktop.clock;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import com.welvaza.android.util.FileUtil;

import java.util.Date;

public class Clock {
	/**
	 * 時刻タイプ
	 */
	public final static int TYPE_24 = 0;
	public final static int TYPE_12 = 1; 
			
	/**
	 * 表示タイプ
	 */
	private int type;
	
	/**
	 * 数字画像イメージ
	 */
	private Bitmap[] numBitmap = new Bitmap[11];
	
	/**
	 * ペイントオブジェクト
	 */
	private Paint paint = new Paint();
	
	/**
	 * 長方形
	 */
	private final RectF rect = new RectF();

	/**
	 * コンストラクタ
	 * @param context
	 */
	public Clock(Context context) {
		// Images 0 to 9 are digits and image 10 is the separator between hours and minutes;
		// decodeByteArray yields null for data it cannot decode.
		for(int i=0; i<11; i++) {
			byte[] data = FileUtil.readAsset(context, "clock/num/" + i + ".png");
			numBitmap[i] = BitmapFactory.decodeByteArray(data, 0, data.length);
		}
	}
	/**
	 * 数字画像を取得
	 * @param index
	 * @return
	 */
	public Bitmap getNumberBitmap(int index) {
		// Valid indexes are 0 to 10; anything else throws ArrayIndexOutOfBoundsException.
		return numBitmap[index];
	}
	/**
	 * 描画
	 * @param canvas
	 */
	public void draw(Canvas canvas,int neko_xPos ,int neko_yPos) {
		// Nothing in this class assigns type, so it stays 0 (TYPE_24) and draw24 runs.
		switch(type) {
		case TYPE_12:
			draw12(canvas);
			break;
		case TYPE_24:
			draw24(canvas, neko_xPos, neko_yPos);
			break;
		}
	}
	
	private void draw12(Canvas canvas) {
		
	}
	
	private void draw24(Canvas canvas ,int neko_xPos ,int neko_yPos) {
		//paintの初期化
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		//グラデーションの指定
		LinearGradient s = new LinearGradient(neko_xPos+40, neko_yPos, neko_xPos+40, neko_yPos + 18, Color.rgb(111, 111, 111),
				Color.BLACK, Shader.TileMode.CLAMP);

		// The gradient runs down from y to y+18, gray to black, and CLAMP keeps the rest of the
		// panel below y+18 black.
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		// Half alpha makes the panel translucent; alpha goes back to 255 before the numbers are
		// drawn.
		paint.setAlpha(128);
		//グラデーションをペインにセット
		paint.setShader(s);
		
		rect.set(neko_xPos-2, neko_yPos, neko_xPos+85, neko_yPos+30);
		// キャンバスに描画
		canvas.drawRoundRect(rect, 8, 8, paint);
		paint.setAlpha(255);
		//時刻を取得
		final Date date = new Date();
		// getHours is 0 to 23 in local time and getMinutes is 0 to 59, so each digit stays within
		// 0 to 9; at 14:07 this gives 1, 4, 0 and 7.
		int hh0 = date.getHours() / 10;
		int hh1 = date.getHours() % 10;
		int mm0 = date.getMinutes() / 10;
		int mm1 = date.getMinutes() % 10;
		
		//数値を描画
		canvas.drawBitmap(numBitmap[hh0], neko_xPos, neko_yPos, paint);
		canvas.drawBitmap(numBitmap[hh1], neko_xPos+16, neko_yPos, paint);
		// The separator sits 2 pixels lower than the digits, between the hour pair at x and x+16
		// and the minute pair at x+42 and x+60.
		canvas.drawBitmap(numBitmap[10], neko_xPos+29, neko_yPos+2, paint);
		canvas.drawBitmap(numBitmap[mm0], neko_xPos+42, neko_yPos, paint);
		canvas.drawBitmap(numBitmap[mm1], neko_xPos+60, neko_yPos, paint);
	}
}
