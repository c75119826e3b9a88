/*
 * Holds two parallel arrays of store links that OpenBrowser in the renderer chooses between. It
 * picks the GOOGLE_URL list when AstroBangHD.IsGoogleMarket is set and the AMAZON_URL list
 * otherwise, using the same index for both.
 */
package com.garrizo.astrobanghd;

public class MarketUrl
{
	/**
	 * OpenBrowser opens only indices from 1 up to GOOGLE_URL.length minus 1, so entry 0 is never
	 * opened.
	 */
	public static final String[] GOOGLE_URL = 
	{
		"market://search?q=pub:Starforge",
		"market://details?id=com.starforge.victorymarchdeluxe",
		"market://details?id=com.starforge.alienmarch",
		"market://details?id=com.starforge.beecells",
		"market://details?id=com.starforge.blocksclassic",
		"market://details?id=com.starforge.jetdudes",
		"market://details?id=com.starforge.crazytanks",
		"market://details?id=com.starforge.uboot",
		"market://details?id=com.starforge.victoryday",
		"market://details?id=com.starforge.victorymarch",
	};
	
	/**
	 * This array is indexed with a bound checked against GOOGLE_URL.length, so it must stay at
	 * least as long as that array, with the same order.
	 */
	public static final String[] AMAZON_URL = 
	{
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.victorymarch&showAll=1",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.victorymarchdeluxe",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.alienmarch",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.beecells",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.blocksclassic",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.jetdudes",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.crazytanks",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.uboot",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.victoryday",
		"http://www.amazon.com/gp/mas/dl/android?p=com.starforge.victorymarch",
	};
}
