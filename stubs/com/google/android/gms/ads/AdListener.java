/*
 * Stand-in for the ads SDK's AdListener (ads are not rebuilt here). Callers override the callbacks
 * and call super; the stand-in never loads an ad, so only its defaults run.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdClosed() {
	}
}
