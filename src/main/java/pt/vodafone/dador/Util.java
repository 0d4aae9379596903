/*
 * Static helpers for the screens: a mail check, date and number formatting, image files in private
 * storage, and bitmap effects.
 */
package pt.vodafone.dador;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.Patterns;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Util {

	public static boolean checkMailFormat(String mail) {
		return Patterns.EMAIL_ADDRESS.matcher(mail).matches();
	}

	public static String dualDigit(int number) {
		// Pads one digit: 7 gives 07, while 12 stays 12.
		return (number < 10 ? "0" : "") + number;
	}

	public static String getFileName(String path) {
		// With no slash, lastIndexOf is -1, so the whole path comes back; a/b/c.png gives c.png.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static boolean fileExists(Context context, String nameFile) {
		return context.getFileStreamPath(nameFile).exists();
	}

	// reads an image saved by saveBitmap
	public static Bitmap getImage(Context context, String nameFile) throws IOException {
		InputStream in = context.openFileInput(nameFile);
		Bitmap bm = BitmapFactory.decodeStream(in);
		in.close();
		return bm;
	}

	public static void saveBitmap(Context context, Bitmap bm, String nameFile) throws IOException {
		if (bm == null) // a failed download: nothing to keep
			throw new IOException("no image for " + nameFile);
		OutputStream out = context.openFileOutput(nameFile, Context.MODE_PRIVATE);
		// PNG is lossless, so the quality argument of 100 has no effect.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	// copy of bm whose share part/total of its height (from the top or the bottom) has the given alpha (0-255)
	public static Bitmap getAlphaImage(Bitmap bm, boolean fromTop, int alpha, int total, int part) {
		if (bm == null)
			return null;
		// Example: height 200, part 1 and total 4 give a cut of 50; from the top, rows 0-50 are
		// faded and rows 50-200 stay opaque. total must not be zero.
		int w = bm.getWidth(), h = bm.getHeight(), cut = h * part / total;
		Rect faded = fromTop ? new Rect(0, 0, w, cut) : new Rect(0, h - cut, w, h);
		Rect full = fromTop ? new Rect(0, cut, w, h) : new Rect(0, 0, w, h - cut);
		Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		// The opaque part is drawn first, because setAlpha then changes this same Paint for the
		// faded part.
		canvas.drawBitmap(bm, full, full, paint);
		paint.setAlpha(alpha);
		canvas.drawBitmap(bm, faded, faded, paint);
		return result;
	}

	public static Bitmap getBitmapFromView(View view) {
		// The view must be laid out, since a zero width or height makes createBitmap throw.
		Bitmap bm = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bm));
		return bm;
	}

	// today and the days after it, in the day format of the server's schedules
	public static String[] fetchDataDaysAhead(int days) {
		String[] dates = new String[days];
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		// Example: days 3 gives today, tomorrow and the day after as yyyy-MM-dd; days 0 gives an
		// empty array. Locale.US keeps the digits ASCII on any device.
		for (int i = 0; i < days; i++, cal.add(Calendar.DAY_OF_MONTH, 1))
			dates[i] = format.format(cal.getTime());
		return dates;
	}
}
