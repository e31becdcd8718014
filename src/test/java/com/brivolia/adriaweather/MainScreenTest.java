package com.brivolia.adriaweather;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

	@Test
	public void showsTheForecastOfEachSavedPlace() throws Exception {
		Activity activity = launch();

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(4, pager(activity).getAdapter().getCount());
		assertPage(page(activity, 0), "Umag", "Clear", R.drawable.iw01, "14°", "0", "km/h", "Calm", 180, "13°", "Calm (glassy)", R.drawable.is0);
		assertPage(page(activity, 1), "Poreč", "Rain", R.drawable.iw08, "17°", "34", "km/h", "Fresh breeze", 225, "18°", "Slight", R.drawable.is2);

		final int[] circles = {0};
		Canvas canvas = new Canvas(Bitmap.createBitmap(320, 40, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawCircle(float cx, float cy, float radius, Paint paint) {
				if (paint.getStyle() == Paint.Style.FILL) {
					circles[0]++;
				}
			}
		};
		activity.findViewById(R.id.location_indicator).draw(canvas);
		assertEquals(4, circles[0]);
	}

	static void assertPage(View page, String name, String weather, int weatherIcon, String airTemp, String speed, String unit,
			String wind, float arrowDegrees, String seaTemp, String sea, int seaIcon) {
		assertEquals(name, text(page, R.id.location_name));
		assertEquals(weather, text(page, R.id.location_weather_desc));
		assertEquals(weatherIcon, shadowOf(((ImageView) page.findViewById(R.id.location_weather_icon)).getDrawable()).getCreatedFromResId());
		assertEquals(airTemp, text(page, R.id.location_air_temp));
		assertEquals(speed, text(page, R.id.location_air_speed));
		assertEquals(unit, text(page, R.id.location_air_unit));
		assertEquals(wind, text(page, R.id.location_air_desc));
		Bitmap arrow = ((BitmapDrawable) ((ImageView) page.findViewById(R.id.location_air_icon)).getDrawable()).getBitmap();
		float[] values = new float[9];
		shadowOf(arrow).getCreatedFromMatrix().getValues(values);
		double degrees = Math.toDegrees(Math.atan2(values[Matrix.MSKEW_Y], values[Matrix.MSCALE_X]));
		assertEquals(arrowDegrees, (degrees + 360) % 360, 0.01);
		assertEquals(seaTemp, text(page, R.id.location_sea_temp));
		assertEquals(sea, text(page, R.id.location_sea_desc));
		assertEquals(seaIcon, shadowOf(((ImageView) page.findViewById(R.id.location_sea_icon)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void withoutNetworkSaysSoAndDownloadsNothing() throws Exception {
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(ConnectivityManager.class);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		Activity activity = Robolectric.buildActivity(AdriaWeatherActivity.class).setup().get();
		idle();

		assertEquals(context.getString(R.string.internetDisabled), ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(pager(activity).getAdapter());
	}
}
