/*
 * Decodes an image asset to a Bitmap, first with BitmapFactory and, if that yields null, through
 * native code started by openImage. The native path shares static fields with callbackOpenImage,
 * which stores the pixels and clears wait while getImage polls every 100 ms. Init and Destroy
 * surround such decoding.
 */
package com.dalbelio.Utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class UniversalImage 
{
	public static void Init()
	{
		initFreeImage();
	}
	public static void Destroy()
	{
		deinitFreeImage();
	}
	
	public static Bitmap getImage(Context context, AssetManager am, String nameFile)
	{
		//try standard decode
		Bitmap res = null;
		InputStream stream = null;
		try {
			stream = context.getResources().getAssets().open(nameFile);
		} catch (Exception e) {
		}
		if(stream != null) {
			res = BitmapFactory.decodeStream(stream);
			try {
				stream.close();
			} catch (IOException e) {}
		}
		if(res == null) {
			//try nativ decode
			try
			{
				wait = true;
				imageData= null;
				imageWidth = imageHeight = 0;
				openImage(am, nameFile);
				while(true) {
					synchronized (wait) {
						Thread.currentThread().sleep(100);
						if(!wait) break;
					}
				}
				// Only positive sizes with pixel data produce a bitmap; otherwise null is
				// returned.
				if(imageData != null && imageWidth > 0 && imageHeight > 0) res = Bitmap.createBitmap(imageData, imageWidth, imageHeight, Bitmap.Config.ARGB_8888);
			} 
			catch(Exception e) 
			{
				e.printStackTrace();
			}
		}
		// Resets the shared fields so the next native decode starts from an empty state.
		wait = true;
		imageData = null;
		imageWidth = imageHeight = 0;
		return res;
	}

	private static Boolean wait;
	private static int[] imageData;
	private static int imageWidth, imageHeight;
	
	private void callbackOpenImage(int width, int height, int[] data)
	{
		imageData = data;
		imageWidth = width;
		imageHeight = height;
		synchronized (wait) {
			wait = false;
		}
	}
	private static native void initFreeImage();
	private static native void deinitFreeImage();
	private static native void openImage(AssetManager am, String name);
}
