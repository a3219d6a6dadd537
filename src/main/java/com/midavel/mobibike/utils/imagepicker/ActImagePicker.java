/*
 * Runs as a short-lived activity with no layout of its own. pickImage carries the output size and
 * JPEG quality as extras, and onCreate opens the system content picker at once. onActivityResult
 * then decodes, scales and saves the chosen image through saveScaled before finishing. Every path
 * through onActivityResult for REQUEST_PICK finishes the activity, and it gives RESULT_OK only
 * when saveScaled returned a path.
 */
package com.midavel.mobibike.utils.imagepicker;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 图片选择：asks the system for an image, scales it to the requested size, saves it as a JPEG in
 * the cache folder and returns its path as extra "single_path". A cancelled pick returns
 * RESULT_CANCELED.
 */
public class ActImagePicker extends Activity {
	private static final String TAG = "ActImagePicker";
	private static final String EXTRA_OUT_X = "out_x";
	private static final String EXTRA_OUT_Y = "out_y";
	private static final String EXTRA_QUALITY = "quality";
	private static final int REQUEST_PICK = 1;

	/**
	 * Starts the picker; the caller's onActivityResult gets requestCode.
	 */
	public static void pickImage(Activity activity, int requestCode, int outX, int outY, int quality) {
		Intent intent = new Intent(activity, ActImagePicker.class);
		intent.putExtra(EXTRA_OUT_X, outX);
		intent.putExtra(EXTRA_OUT_Y, outY);
		intent.putExtra(EXTRA_QUALITY, quality);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
		pick.setType("image/*");
		startActivityForResult(pick, REQUEST_PICK);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_PICK) {
			// This is set first so that a cancelled pick, missing data or an IOException all end
			// as RESULT_CANCELED; only the success path replaces it.
			setResult(RESULT_CANCELED);
			if (resultCode == RESULT_OK && data != null && data.getData() != null) {
				try {
					String path = saveScaled(data.getData());
					Intent result = new Intent();
					result.putExtra("single_path", path);
					setResult(RESULT_OK, result);
				} catch (IOException e) {
					Log.e(TAG, "cannot read or save the picked image", e);
				}
			}
			finish();
		}
	}

	private String saveScaled(Uri uri) throws IOException {
		Intent intent = getIntent();
		int outX = intent.getIntExtra(EXTRA_OUT_X, 0);
		int outY = intent.getIntExtra(EXTRA_OUT_Y, 0);
		int quality = intent.getIntExtra(EXTRA_QUALITY, 100);

		InputStream in = getContentResolver().openInputStream(uri);
		Bitmap source;
		try {
			source = BitmapFactory.decodeStream(in);
		} finally {
			in.close();
		}
		// The output size is used as given, without keeping the aspect ratio: a 1000×1000 image
		// asked for at 800×600 comes out stretched to 800×600.
		Bitmap scaled = Bitmap.createScaledBitmap(source, outX, outY, true);

		// The name holds the current time in milliseconds, so picks made at different moments get
		// separate files in the app's cache directory.
		File file = new File(getCacheDir(), "pick_" + System.currentTimeMillis() + ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		try {
			scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
		} finally {
			out.close();
		}
		return file.getAbsolutePath();
	}
}
