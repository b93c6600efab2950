/*
 * Guesses whether the device is in one of the listed countries and, when ads are enabled, shows a
 * privacy notice dialog a single time. isEU tries network country, SIM country, locale country and
 * then time zone, returning true on the first listed match. SharedPreferences "gdprStorage" key
 * "gdpr" stores the state: 0 is unset, 1 is checked and outside, 11 is notice scheduled. Once the
 * state is 11, checkGDPR does nothing.
 */
package com.garnobex.parallelworlds;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.telephony.TelephonyManager;

import java.util.TimeZone;

public abstract class GDPR {
	public enum EUCountry {AT, BE, BG, HR, CY, CZ, DK, EE, FI, FR, DE, GR, HU, IE, IT, LV, LT, LU, MT, NL, PL, PT, RO, SK, SI, ES, SE, GB, GF, PF, TF, EL, UK, ME, IS, AL, RS, TR, MK;
    	/**
    	 * Exact match, ignoring case, against the constant names; null returns false because
    	 * equalsIgnoreCase(null) is false.
    	 */
    	public static boolean contains(String s) {
			for (EUCountry g:values()) if (g.name().equalsIgnoreCase(s)) return true;
			return false;
		}
    }
    public enum NoEUCity {Kaliningrad, Kiev, Minsk, Moscow, Samara, Simferopol, Uzhgorod, Volgograd, Zaporozhye;
		/**
		 * Substring match, so "europe/moscow" matches Moscow; a null s throws on toLowerCase.
		 */
		public static boolean containsSubstring(String s) {
			String myS = s.toLowerCase();
			for (NoEUCity g:values()) if (myS.contains(g.name().toLowerCase())) return true;
			return false;
		}
	}


	public static boolean isEU(final Context context) {
		// Set to 2 once any source yields a usable code that is not in the list.
		int gotResponse = 0;

		try {
			final TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// CDMA and phone-less devices skip the network check and fall through to the SIM
			// check.
			if (tm != null && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA && tm.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE) {
				String networkCode = tm.getNetworkCountryIso();
				if (networkCode != null && networkCode.length() == 2) {
					if (EUCountry.contains(networkCode.toUpperCase())) return true;
					gotResponse = 2;
				}
			}
		} catch (Exception ignored) {}

		try {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null) {
				String simCode = tm.getSimCountryIso();
				if (simCode != null && simCode.length() == 2) {
					if (EUCountry.contains(simCode.toUpperCase())) return true;
					gotResponse = 2;
				}
			}
		} catch (Exception ignored) {}

		// A non-listed network or SIM code is final; locale and time zone are consulted only when
		// neither gave a usable two-letter code.
		if (gotResponse == 2) return false;
		try {
			String s = context.getResources().getConfiguration().locale.getCountry();
			if (s != null && s.length() == 2) {
				if (EUCountry.contains(s.toUpperCase())) return true;
				gotResponse = 2;
			}
		} catch (Exception ignored) {}

		try {
			String s = TimeZone.getDefault().getID().toLowerCase();
			// IDs shorter than ten characters are ignored. A longer ID counts only if it contains
			// "euro" and names none of the excluded cities, so "europe/moscow" gives false.
			if (s.length() >= 10) {
				if (s.contains("euro") && !NoEUCity.containsSubstring(s)) return true;
				gotResponse = 2;
			}
		} catch (Exception ignored) {}

		// When no source gave a usable answer, the result is true, so undetermined devices are
		// treated as inside.
		return gotResponse!=2;
	}

	
	public static void checkGDPR(final Context context, final Game game) {
		SharedPreferences preferences = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE);
		int gdpr = preferences.getInt("gdpr", 0);
		// Any other stored value, such as 11, means the notice was already scheduled, so nothing
		// runs again.
		if (gdpr==0 || gdpr==1) {
			if (game.ads.adsEnabled) {
				if (isEU(context)) {
					// The flag is committed before the dialog is posted, so a dialog that fails or
					// is dismissed is never offered again.
					SharedPreferences.Editor editor = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE).edit();
					editor.putInt("gdpr", 11);
					editor.commit();
					try {
						// Handler.post runs the builder on that handler's looper thread. Every
						// step swallows exceptions, so a failure here only skips the notice.
						game.ads.handler.post (
								new Runnable() {
									public void run () {
										try {
											AlertDialog.Builder builder = new AlertDialog.Builder(context);
											builder.setCancelable(true);
											builder.setTitle(R.string.app_name);
											builder.setMessage(R.string.gdpr_text);
											builder.setNeutralButton(R.string.gdpr_button_about, new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialogInterface, int i) {
													try {
														Intent adsIntent = new Intent(Intent.ACTION_VIEW);

														// language 1 opens the Russian policy page; any
														// other value opens the English one.
														if (game.language == 1) { // RUS
															adsIntent.setData(Uri.parse("http://privacy.example/p/privacy-policy-ru.html")); // Privacy Policy
														} else {
															adsIntent.setData(Uri.parse("http://privacy.example/p/privacy-policy-en.html")); // Privacy Policy
														}
														context.startActivity(adsIntent);
													} catch (Exception ignored) {}
													try {dialogInterface.dismiss();} catch (Exception ignored) {}
												}
											});
											builder.setPositiveButton("  OK  ", new DialogInterface.OnClickListener() {
												@Override
												public void onClick(DialogInterface dialog, int which) {
													try {dialog.dismiss();} catch (Exception ignored) {}
												}
											});
											builder.setOnCancelListener(new DialogInterface.OnCancelListener () {
												@Override
												public void onCancel(DialogInterface dialog) {
													try {dialog.dismiss();} catch (Exception ignored) {}
												}
											});
											builder.create().show();
										} catch (Exception ignored) {}
									}
								}
						);
					} catch (Exception ignored) {}
				} else if (gdpr==0) {
					SharedPreferences.Editor editor = context.getSharedPreferences("gdprStorage", Context.MODE_PRIVATE).edit();
					// State 1 is still rechecked on later calls, so a device that later reports a
					// listed country can still get the notice.
					editor.putInt("gdpr", 1);
					editor.commit();
				}
			}
		}
	}
	
}
