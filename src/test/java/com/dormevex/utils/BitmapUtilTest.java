/*
 * Tests BitmapUtil's crops and ResourceCloser.closeResource. Square crops take the shorter side,
 * while getCroppedBitmap keeps the full size. closeResource must throw for a type it does not
 * handle and must terminate an ExecutorService it is given.
 */
package com.dormevex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.dormevex.fileutils.ResourceCloser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilTest
{
	@Test
	public void cropsKeepTheShortSideOrTheWholeSize()
	{
		Bitmap wide = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		Bitmap square = BitmapUtil.getSquareBitmap(wide);
		assertEquals(200, square.getWidth());
		assertEquals(200, square.getHeight());
		// A 120 x 160 bitmap gives a 120 x 120 square, the width now being the short side.
		assertEquals(120, BitmapUtil.getSquareBitmap(Bitmap.createBitmap(120, 160, Bitmap.Config.ARGB_8888)).getHeight());

		Bitmap rounded = BitmapUtil.getCroppedBitmap(wide);
		assertEquals(300, rounded.getWidth());
		assertEquals(200, rounded.getHeight());

		// The default picture is the NES screen, 256 x 240.
		assertEquals(240, BitmapUtil.createDefaultSquareBitmap(null, 0).getWidth());
	}

	@Test
	public void resourceCloserRejectsUnknownTypesAndShutsExecutorsDown()
	{
		// A String is not a resource type closeResource handles, so it throws
		// IllegalArgumentException rather than ignoring it.
		assertThrows(IllegalArgumentException.class, () -> ResourceCloser.closeResource("text"));
		ExecutorService executor = Executors.newSingleThreadExecutor();
		ResourceCloser.closeResource(executor);
		assertTrue(executor.isTerminated());
	}
}
