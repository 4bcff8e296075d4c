/*
 * Plain holder for one tour: its name, its ID, up to four images and the stored file path of each.
 */
package com.caltelix.mobile.utils;

import android.graphics.Bitmap;

public class Tour {
	
	public String tourName;
	public String tourId;
	public Bitmap mapOne;
	public Bitmap mapTwo;
	public Bitmap tableOne;
	public Bitmap tableTwo;
	public String mapOneName;
	public String mapTwoName;
	public String tableOneName; 
	public String tableTwoName;

	/**
	 * Strings start empty and images start null.
	 */
	public Tour() {
		tourName = "";
		tourId = "";
		mapOne = null;
		mapTwo = null;
		tableOne = null;
		tableTwo = null;
		mapOneName = "";
		mapTwoName = "";
		tableOneName = "";
		tableTwoName = ""; 
	}

}
