/*
 * Loads two typefaces from the app's assets into static fields; bold and light stay null until
 * loadFonts has run.
 */
package com.brivolia.adriaweather;

import android.content.Context;
import android.graphics.Typeface;

public class CustomFont {

	public static Typeface bold;
	public static Typeface light;
	
	public static void loadFonts(Context context){
		bold = Typeface.createFromAsset(context.getAssets(), "VAGroundBold.ttf");
		light = Typeface.createFromAsset(context.getAssets(), "VAGroundLight.ttf");
	}
}
