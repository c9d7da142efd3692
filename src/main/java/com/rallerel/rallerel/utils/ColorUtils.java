package com.rallerel.rallerel.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.galleren.library.utils.NumberFormatterUtils;
import com.rallerel.rallerel.R;

/**
 * Class used for utility methods for changing the colors for various elements, a static / stateless class i.e. no need for instantiation,
 * just call the proper method in the situation needed
 *
 */
public class ColorUtils {

	
	/**
	 * Method that returns a drawable that must be used for background of Holding name and Change % of daily change
	 * Note - if the changePercent is equal 0 the return value will be null, it is the caller responsibility to check this and provide a proper value accordingly
	 * @param context - Activity for context
	 * @param changePercent - change % for given holding
	 * @return Drawable as defined above
	 */
	public static Drawable getBackgroundDrawableForHoldingWithChange(Context context, double changePercent ) {
		// Steps are 0.5 wide with exclusive upper bounds, e.g. 0.49 gives green1, 0.5 gives
		// green2, 3.99 gives green8, and 4 or more gives green9. Exactly 0 and NaN match neither
		// branch, so they return null.
		Drawable result = null;
		if (changePercent > 0)  {
			if (changePercent < .5) result = context.getResources().getDrawable(R.drawable.holding_green1_background_selector);
			else if (changePercent < 1) result = context.getResources().getDrawable(R.drawable.holding_green2_background_selector);
			else if (changePercent < 1.5) result = context.getResources().getDrawable(R.drawable.holding_green3_background_selector);
			else if (changePercent < 2) result = context.getResources().getDrawable(R.drawable.holding_green4_background_selector);
			else if (changePercent < 2.5) result = context.getResources().getDrawable(R.drawable.holding_green5_background_selector);
			else if (changePercent < 3) result = context.getResources().getDrawable(R.drawable.holding_green6_background_selector);
			else if (changePercent < 3.5) result = context.getResources().getDrawable(R.drawable.holding_green7_background_selector);
			else if (changePercent < 4) result = context.getResources().getDrawable(R.drawable.holding_green8_background_selector);
			else result = context.getResources().getDrawable(R.drawable.holding_green9_background_selector);
		
		} else if (changePercent < 0) {
			// Mirrors the green steps for losses, e.g. -0.3 gives red1, -0.5 gives red2, and -4 or
			// less gives red9.
			if (changePercent > -.5) result = context.getResources().getDrawable(R.drawable.holding_red1_background_selector);
			else if (changePercent > -1) result = context.getResources().getDrawable(R.drawable.holding_red2_background_selector);
			else if (changePercent > -1.5) result = context.getResources().getDrawable(R.drawable.holding_red3_background_selector);
			else if (changePercent > -2) result = context.getResources().getDrawable(R.drawable.holding_red4_background_selector);
			else if (changePercent > -2.5) result = context.getResources().getDrawable(R.drawable.holding_red5_background_selector);
			else if (changePercent > -3) result = context.getResources().getDrawable(R.drawable.holding_red6_background_selector);
			else if (changePercent > -3.5) result = context.getResources().getDrawable(R.drawable.holding_red7_background_selector);
			else if (changePercent > -4) result = context.getResources().getDrawable(R.drawable.holding_red8_background_selector);
			else result = context.getResources().getDrawable(R.drawable.holding_red9_background_selector);

		} 
		
		return result;
		
	}
	
	/**
	 * Method that returns the proper int that represents the tile (shape) for the App Widget, depending upon the change of the holding/stock which corresponds to the given change %
	 * @param changePercent - change % for given holding or account
	 * @return int as defined above
	 */
	public static int getTileBackgroundDrawableForWidget(double changePercent) {
		// Unlike the holding method, 0 and NaN fall through to this neutral tile instead of null.
		int result = R.drawable.widget_tile_neutral_selector;
		if (changePercent > 0)  {
			// Uses the same 0.5-wide steps as getBackgroundDrawableForHoldingWithChange, so a
			// holding and its widget tile land on matching shade numbers.
			if (changePercent < .5) result = R.drawable.widget_tile_green1_selector;
			else if (changePercent < 1) result = R.drawable.widget_tile_green2_selector;
			else if (changePercent < 1.5) result = R.drawable.widget_tile_green3_selector;
			else if (changePercent < 2) result = R.drawable.widget_tile_green4_selector;
			else if (changePercent < 2.5) result = R.drawable.widget_tile_green5_selector;
			else if (changePercent < 3) result = R.drawable.widget_tile_green6_selector;
			else if (changePercent < 3.5) result = R.drawable.widget_tile_green7_selector;
			else if (changePercent < 4) result = R.drawable.widget_tile_green8_selector;
			else result = R.drawable.widget_tile_green9_selector;
		
		} else if (changePercent != 0 && changePercent < 0) {
			if (changePercent > -.5) result = R.drawable.widget_tile_red1_selector;
			else if (changePercent > -1) result = R.drawable.widget_tile_red2_selector;
			else if (changePercent > -1.5) result = R.drawable.widget_tile_red3_selector;
			else if (changePercent > -2) result = R.drawable.widget_tile_red4_selector;
			else if (changePercent > -2.5) result = R.drawable.widget_tile_red5_selector;
			else if (changePercent > -3) result = R.drawable.widget_tile_red6_selector;
			else if (changePercent > -3.5) result = R.drawable.widget_tile_red7_selector;
			else if (changePercent > -4) result = R.drawable.widget_tile_red8_selector;
			else result = R.drawable.widget_tile_red9_selector;

		} 
		
		return result;
		
	}
	
	/**
	 * Three-way sign test: negative is red, positive is green, and 0 or NaN is neutral.
	 */
	public static int getTextColorBasedOnChangePercentForTearsheet(Context ctx, double changePercent) {
		if (changePercent < 0)
		{
			return ctx.getResources().getColor(R.color.overall_red_text_color);
		}
		else if (changePercent > 0)
		{
			return ctx.getResources().getColor(R.color.overall_green_text_color);
		}
		else
		{
			return ctx.getResources().getColor(R.color.holding_neutral);
		}
	}
	
	/**
	 * Zero and positive values both get the green color. Only strictly negative values get the
	 * orange color.
	 */
	public static int getColorByValueForAnalytics(double val, Context ctx){
		try{
		
		int color = -1;
		if (val < 0) color = ctx.getResources().getColor(R.color.analytics_orange);
		else color = ctx.getResources().getColor(R.color.overall_green_text_color);
		
		return color;
		}
		catch (Exception e){
			e.printStackTrace();
		}
		// Fixed ARGB fallback, returned only when the resource lookup above throws.
		return -16777216;
	}
	
	/**
	 * This method is used to get the background color for the Advice Button based on the advice type
	 * @param adviceType - 1 = blue, 0 = orange, 2 = yellow, anything else = black text selector
	 * @param mContext - context used to load the drawable
	 * @return Drawable as defined above
	 */
	public static Drawable getAdviceBackgroundDrawableBasedOnAdviceType(int adviceType, Context mContext) {
		Drawable background = null;
		if (adviceType == 1) {
			background = mContext.getResources().getDrawable(R.drawable.advice_type_blue_color_selector);
		} else if (adviceType == 0) {
			background = mContext.getResources().getDrawable(R.drawable.advice_type_orange_color_selector);
		} else if (adviceType == 2) {
			background = mContext.getResources().getDrawable(R.drawable.advice_type_yellow_color_selector);
		} else {
			background = mContext.getResources().getDrawable(R.drawable.holdings_fragment_black_text_selector);
		}
		return background;
	}
	
	/**
	 * Returns the same three colors as the tearsheet method, but tests the sign after reducing to
	 * one decimal.
	 */
	public static int getColorForPercentage(Context ctx, double percentage) {
		// A change that becomes 0 at one decimal gets the neutral color rather than red or green,
		// so the color agrees with a one-decimal label.
		percentage = NumberFormatterUtils.getDoubleForDecimals(percentage, 1);
		if (percentage < 0)
			return ctx.getResources().getColor(R.color.overall_red_text_color);
		else if (percentage > 0)
			return ctx.getResources().getColor(R.color.overall_green_text_color);
		else
			return ctx.getResources().getColor(R.color.holding_neutral);
		
	}
}
