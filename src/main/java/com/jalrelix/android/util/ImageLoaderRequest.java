/*
 * Loads remote images into ImageViews through one shared Volley RequestQueue and ImageLoader
 * backed by BitmapCache, and saves images as JPEG files. The get overloads pick an ImageListener
 * by a numeric type code. Each listener resizes or crops the delivered bitmap, sizes or fills the
 * view, and records the bitmap in tempBitmapList under its request URL. saveImage downloads
 * through the same loader and hands the bitmap to saveFile, which writes the file and asks the
 * media scanner to index it. init must run on the shared instance before get, saveImage, clear or
 * saveFile, because the queue, loader, cache and context stay null until then.
 */
package com.jalrelix.android.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Log;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageLoader.ImageContainer;
import com.android.volley.toolbox.ImageLoader.ImageListener;
import com.android.volley.toolbox.Volley;
import com.jalrelix.android.R;
import com.jalrelix.android.UiUtil.CommonTipsDialog;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class ImageLoaderRequest {
	private RequestQueue mQueue;
	private ImageLoader mImageLoader;
	private BitmapCache bitmapCache;
	private Context mContext;
	/**
	 * Maps each request URL to the last bitmap a listener produced for it, so a repeated URL
	 * replaces the earlier entry; created in init and emptied by clear.
	 */
	private Map<String, Bitmap> tempBitmapList;
	/**
	 * These sizes are in dp and are turned into pixels with Tools.dip2px; at DEFAULT_WIDTH,
	 * SmallImageListener leaves the view's layout params alone.
	 */
	public static final int DEFAULT_WIDTH = 50;
	public static final int DETAIL_MAX_WIDTH = 220;
	public static final int DETAIL_MAX_HEIGHT = 175;
	public static final int DYNAMIC_MAX_WIDTH = 328;
	public static final int DYNAMIC_MAX_HEIGHT = 215;
	private CommonTipsDialog dialog;
	public static final int IMAGE_DEAI_TYPE_DYNAMIC = 1;

	private ImageLoaderRequest() {

	}

	/**
	 * Later calls use this context for resources, dp conversion and broadcasts; calling init again
	 * replaces the queue, loader, cache and recorded bitmaps.
	 */
	public void init(Context context) {
		mContext = context;
		mQueue = Volley.newRequestQueue(context);
		bitmapCache = new BitmapCache();
		mImageLoader = new ImageLoader(mQueue, bitmapCache);
		tempBitmapList = new HashMap<String, Bitmap>();

	}

	private static ImageLoaderRequest imageLoaderRequest;

	/**
	 * Creates the shared instance on first call; it stays unusable until init has run on it.
	 */
	public static ImageLoaderRequest getImageLoaderRequest() {
		if (imageLoaderRequest == null)
			imageLoaderRequest = new ImageLoaderRequest();
		return imageLoaderRequest;
	}

	/**
	 * Requests already in flight can still add entries afterwards through their listeners.
	 */
	public void clear() {
		bitmapCache.mCache.evictAll();
		try {
			for (Bitmap bitemp : tempBitmapList.values()) {

			}
			tempBitmapList.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void addToBitmapList(String requestUrl, Bitmap bitmap) {
		if (tempBitmapList != null) {
			tempBitmapList.put(requestUrl, bitmap);
		}
	}

	public void get(ImageView view, String url) {
		get(view, url, 0, 0, false);
	}

	public void get(ImageView view, String url, boolean is_bg) {
		get(view, url, 0, 0, is_bg);
	}

	/**
	 * Only the URL and view reach ImageDisplayUtil's thumbnail loader; the size and background
	 * arguments are not passed on.
	 */
	public void get(ImageView view, String url, int maxWidth, int maxHeight,
			boolean isbg) {
		ImageDisplayUtil.getInstance().getthumbsImage(url, view);
	}
	public void get(ImageView view, String url, int DEAI_TYPE) {
		get(view, url, 0, 0, DEAI_TYPE,false);
	}

	/**
	 * A null or empty URL does nothing. Codes 1 and 7 size the view to a bounded box, 2, 5 and 6
	 * crop to squares of 85, 103 and 50 dp, 4 uses Volley's stock listener with no placeholder,
	 * and any other code scales to the window width. maxWidth and maxHeight go to Volley's
	 * decoder; the three-argument overload passes 0 for both.
	 */
	public void get(ImageView view, String url, int maxWidth, int maxHeight,
			int DEAI_TYPE,boolean istag) {
		if (url != null && !url.equals("")) {
			ImageListener listener = null;
			if (DEAI_TYPE == IMAGE_DEAI_TYPE_DYNAMIC) {
				listener = new DealImageListener(view, 0, 0, DYNAMIC_MAX_WIDTH,
						DYNAMIC_MAX_HEIGHT);
			}else if (DEAI_TYPE ==7) {
				listener = new DealImageListener(view, 0, 0, DETAIL_MAX_WIDTH,
						DETAIL_MAX_HEIGHT);
			}else if(DEAI_TYPE == 2) {
				listener = new SmallImageListener(view, 85,R.mipmap.bg_default, R.mipmap.bg_default);
			}else if(DEAI_TYPE == 5) {
				listener = new SmallImageListener(view, 103,R.mipmap.bg_default, R.mipmap.bg_default);
			}else if(DEAI_TYPE == 6) {
				listener = new SmallImageListener(view, 50,R.mipmap.bg_defaultavatar, R.mipmap.bg_defaultavatar);
			} else if (DEAI_TYPE == 4) {
				listener = ImageLoader.getImageListener(view, 0, 0);
			} else {

				listener = new DetailHeadImageListener(view, 0, 0);
			}

			if (listener != null)
				mImageLoader.get(url, listener, maxWidth, maxHeight);
		}

	}

	/**
	 * A null URL, or one not starting with http, saves the bundled default head icon instead of
	 * downloading; otherwise savePictureImageListener writes the image when it arrives, and
	 * download errors are only logged.
	 */
	public void saveImage(String url, String filename, int maxWidth,
			int maxHeight) {
		if (url == null || !url.startsWith("http")) {
			try {
				Bitmap bitmap = BitmapFactory.decodeResource(
						mContext.getResources(), R.mipmap.ico_head_default);
				saveFile(bitmap, filename, "");
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else
			mImageLoader.get(url, new savePictureImageListener(filename),
					maxWidth, maxHeight);
	}

	/**
	 * Scales by the larger of the two fit factors so the shorter side becomes width in px, then
	 * crops the longer side to a centered square. For example, 200x100 with px 100: p is 1, p2 is
	 * 0.5, factor 1 keeps 200x100, and the crop from x 50 yields 100x100. On an exception the last
	 * bitmap made so far is returned.
	 */
	public Bitmap getBitmap(Bitmap bitmap, int width) {
		try {
			int w = bitmap.getWidth();
			int h = bitmap.getHeight();

			width = Tools.dip2px(mContext, width);
			float p = width *1.0f / h; // 求缩放比例
			float p2 = width *1.0f / w;
			if (p > p2)
				p2 = p;
			Matrix matrix = new Matrix();
			matrix.postScale(p2, p2); // 长和宽放大缩小的比例
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
			w = bitmap.getWidth();
			h = bitmap.getHeight();
			if (h > width) {
				bitmap = Bitmap.createBitmap(bitmap, 0, (h - width) / 2, width,
						width);
			}
			if (w > width) {
				bitmap = Bitmap.createBitmap(bitmap, (w - width) / 2, 0, width,
						width);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}

	/**
	 * Writes JPEG at quality 80 into SAVE_REAL_PATH plus extendname, creating the directory and
	 * file as needed and overwriting a file of the same name. The media-scan broadcast makes the
	 * file visible to gallery apps before the success toast; an IOException is rethrown before
	 * either happens.
	 */
	public void saveFile(Bitmap bm, String fileName, String extendname)
			throws Exception {
		String savePath = ConstantString.SAVE_REAL_PATH + extendname;
		File filePic;
		try {
			filePic = new File(savePath);
			if (!filePic.exists()) {
				filePic.mkdirs();
			}
			filePic = new File(savePath, fileName);
			if (!filePic.exists()) {
				filePic.createNewFile();
			}
			FileOutputStream fos = new FileOutputStream(filePic);
			BufferedOutputStream bos = new BufferedOutputStream(fos);
			try {
				bm.compress(CompressFormat.JPEG, 80, bos);
				bos.flush();
			} finally {
				bos.close();
			}
		} catch (IOException e) {
			throw e;
		}
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		Uri uri = Uri.fromFile(filePic);
		intent.setData(uri);
		mContext.sendBroadcast(intent);
		showSaveSuccess();
	}
	public void showSaveSuccess(){
		Tools.ToastMessage(mContext, mContext.getResources().getString(R.string.save_image_success), R.mipmap.icon_succeed);
	}

	class savePictureImageListener implements ImageListener {
		String fileName;

		public savePictureImageListener(String fileName) {
			this.fileName = fileName;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			L.e("ImageLoader",
					"SaveImageFile-Error " + error.getMessage());
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			// Volley first calls onResponse with a null bitmap when the image is not cached, then
			// again once it loads, so only the call carrying a bitmap saves.
			if (response.getBitmap() != null) {
				try {
					Bitmap bitmap = response.getBitmap();
					saveFile(bitmap, fileName, "");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * maxW and maxH hold the outer box in px; onResponse also uses a fixed box of 180x132 dp for
	 * landscape and 110x150 dp for portrait or square images.
	 */
	class DealImageListener implements ImageListener {
		ImageView view;
		int defaultImageResId;
		int errorImageResId;
		int maxW;
		int maxH;

		public DealImageListener(ImageView view, int defaultImageResId,
				int errorImageResId, int maxW, int maxH) {
			this.view = view;
			this.defaultImageResId = defaultImageResId;
			this.errorImageResId = errorImageResId;
			this.maxW = Tools.dip2px(mContext, maxW);
			this.maxH = Tools.dip2px(mContext, maxH);
			L.i("", "max == " + "h = " + this.maxH + "---" + "ww = "
					+ this.maxW);

		}

		public DealImageListener(ImageView view, int defaultImageResId,
				int errorImageResId) {
			this(view, defaultImageResId, errorImageResId, 0, 0);

		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorImageResId != 0) {
				view.setBackgroundResource(errorImageResId);
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			if (response.getBitmap() != null) {
				Bitmap bitmap = response.getBitmap();
				int bitmapW = bitmap.getWidth();
				int bitmapH = bitmap.getHeight();
				Log.e("image", "DealImageListener---" + "bitmapW = " + bitmapW
						+ "-----" + "bitmapH = " + bitmapH);
				int maxWy, maxHx;
				if (bitmapW > bitmapH) {
					maxWy = 180;
					maxHx = 132;
					// An aspect beyond 3:1 is sized as if it were exactly 3:1.
					if ((float) bitmapW / bitmap.getHeight() > 3) {
						bitmapW = bitmap.getHeight() * 3;
						bitmapH = bitmap.getHeight();
					}
				} else {
					maxWy = 110;
					maxHx = 150;
					if ((float) bitmapH / bitmap.getWidth() > 3) {
						bitmapW = bitmap.getWidth();
						bitmapH = bitmap.getWidth() * 3;
					}
				}
				int maxW = Tools.dip2px(mContext, maxWy);
				int maxH = Tools.dip2px(mContext, maxHx);
				float scaleMaxH = maxH * 1.0f / bitmapH;
				float scaleMaxW = maxW * 1.0f / bitmapW;
				float max = scaleMaxW;
				// When the image is smaller than the fixed box on either axis, its real size is
				// first scaled up by the larger factor.
				if (scaleMaxW > 1.0 || scaleMaxH > 1.0) {
					if (scaleMaxW > scaleMaxH)
						max = scaleMaxW;
					else
						max = scaleMaxH;

					bitmapW = (int) (bitmap.getWidth() * max);
					bitmapH = (int) (bitmap.getHeight() * max);
				}
				L.e("image", "DealImageListener---" + "bitmapW = "
						+ bitmapW + "-----" + "bitmapH = " + bitmapH);
				float scaleBitmapW = maxW * 1.0f / bitmapW;
				float scaleBitmapH = maxH * 1.0f / bitmapH;
				scaleMaxH = this.maxH * 1.0f / bitmapH;
				scaleMaxW = this.maxW * 1.0f / bitmapW;
				float min = scaleMaxW;
				if (scaleMaxH < scaleMaxW)
					min = scaleMaxH;
				max = 1.0f;
				// If height limits the outer box the fixed width factor is used, and the other way
				// round; it is then raised to at least min.
				if (min == scaleMaxH) {
					max = scaleBitmapW;
				} else if (min == scaleMaxW) {
					max = scaleBitmapH;
				}
				if (max < min) {
					max = min;
				}
				// Only a factor up to 1 is applied, with each side capped at the outer box.
				if (max <= 1) {
					bitmapW = (int) ((bitmapW * max < this.maxW) ? bitmapW * max
							: this.maxW);
					bitmapH = (int) ((bitmapH * max < this.maxH) ? bitmapH * max
							: this.maxH);
				}
				android.widget.LinearLayout.LayoutParams laparams = new android.widget.LinearLayout.LayoutParams(
						bitmapW, bitmapH);
				view.setLayoutParams(laparams);
				view.setBackgroundDrawable(null);
				Log.i("image", "DealImageListener---" + "bitmapW = " + bitmapW
						+ "-----" + "itmapH = " + bitmapH);
				addToBitmapList(response.getRequestUrl(), bitmap);
			}
		}

	}

	/**
	 * Center-crops to a square of width dp with the same steps as getBitmap and shows it;
	 * errorImageResId becomes the background on failure.
	 */
	class SmallImageListener implements ImageListener {
		ImageView view;
		int defaultImageResId;
		int errorImageResId;
		int width;

		public SmallImageListener(ImageView view, int width,int defaultImageResId,
								  int errorImageResId) {
			this.view = view;
			this.defaultImageResId = defaultImageResId;
			this.errorImageResId = errorImageResId;
			this.width =  width;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorImageResId != 0) {
				view.setBackgroundResource(errorImageResId);
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			if (response.getBitmap() != null) {
				Bitmap bitmap = response.getBitmap();
				int w = bitmap.getWidth();
				int h = bitmap.getHeight();
				int px = Tools.dip2px(mContext, width);
				float p = px *1.0f / h; // 求缩放比例
				float p2 = px *1.0f / w;
				if (p > p2)
					p2 = p;
				Matrix matrix = new Matrix();
				matrix.postScale(p2, p2); // 长和宽放大缩小的比例
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
				w = bitmap.getWidth();
				h = bitmap.getHeight();
				if (h > px) {
					bitmap = Bitmap.createBitmap(bitmap, 0, (h - px) / 2, px,
							px);
				}
				if (w > px) {
					bitmap = Bitmap.createBitmap(bitmap, (w - px) / 2, 0, px,
							px);
				}
				// Any width other than DEFAULT_WIDTH fixes the view to a px square with a 9 dp
				// right margin.
				if (DEFAULT_WIDTH != width) {
					android.widget.LinearLayout.LayoutParams laparams = new android.widget.LinearLayout.LayoutParams(
							px, px);
					laparams.height = px;
					laparams.width = px;
					laparams.rightMargin = Tools.dip2px(mContext,9);
					view.setLayoutParams(laparams);
				}
				view.setImageBitmap(bitmap);

				addToBitmapList(response.getRequestUrl(), bitmap);
			}
		}

		public void saveImage() {

		}

	}

	/**
	 * Scales so the width matches WindowStatusUtil's window width, first cropping a portrait image
	 * to a centered square. For example, 540x800 on a 1080 px window crops to 540x540, p is 0.5,
	 * and scaling by 2 gives 1080x1080. Failures are printed and leave the view unchanged.
	 */
	class DetailHeadImageListener implements ImageListener {
		ImageView view;
		int defaultImageResId;
		int errorImageResId;

		public DetailHeadImageListener(ImageView view, int defaultImageResId,
				int errorImageResId) {
			this.view = view;
			this.defaultImageResId = defaultImageResId;
			this.errorImageResId = errorImageResId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorImageResId != 0) {
				view.setBackgroundResource(errorImageResId);
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			try {
				if (response.getBitmap() != null) {
					Bitmap bitmap = response.getBitmap();
					int w = bitmap.getWidth();
					int h = bitmap.getHeight();

					if (h > w) {
						bitmap = Bitmap
								.createBitmap(bitmap, 0, (h - w) / 2, w, w);
						w = bitmap.getWidth();
						h = bitmap.getHeight();

					}
					float p = 1.0f;
					p = w * 1.0f / WindowStatusUtil.getInstance().getWindowWidth();
					Matrix matrix = new Matrix();
					matrix.postScale(1 / p, 1 / p); // 长和宽放大缩小的比例
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix,
							true);
					view.setImageBitmap(bitmap);
					addToBitmapList(response.getRequestUrl(), bitmap);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets the bitmap as the view's background, or defaultImageResId when the response has no
	 * bitmap yet.
	 */
	class myImageListener implements ImageListener {
		ImageView view;
		int defaultImageResId;
		int errorImageResId;

		public myImageListener(ImageView view, int defaultImageResId,
				int errorImageResId) {
			this.view = view;
			this.defaultImageResId = defaultImageResId;
			this.errorImageResId = errorImageResId;
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			if (errorImageResId != 0) {
				view.setBackgroundResource(errorImageResId);
			}
		}

		@Override
		public void onResponse(ImageContainer response, boolean isImmediate) {
			if (response.getBitmap() != null) {
				BitmapDrawable fg2 = new BitmapDrawable(response.getBitmap());
				view.setBackgroundDrawable(fg2);
			} else {
				if (defaultImageResId != 0) {
					view.setBackgroundResource(defaultImageResId);
				}
			}
		}
	}

}
