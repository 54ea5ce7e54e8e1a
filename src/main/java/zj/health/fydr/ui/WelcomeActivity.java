package zj.health.fydr.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import net.brarario.health.wxcs.R;

import org.json.JSONException;
import org.json.JSONObject;

import zj.health.fydr.util.Util;

/**
 * Splash screen: fades in the logo, asks the server for the current edition, then always moves on
 * to FrontPageActivity, even when the request or parsing fails.
 */
public class WelcomeActivity extends AbsRequestActivity {
	private String link;
	private String edition;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.welcome);
		Util.client_mobile = getPhoneDeviceId();

		final ImageView iv = (ImageView) findViewById(R.id.welcome_view);
		AlphaAnimation anim = new AlphaAnimation(0.1f, 1.0f);
		anim.setDuration(2000);
		iv.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				JSONObject obj = new JSONObject();
				try {
					obj.put("type", "5");

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				// The edition request is sent only after the two-second fade ends, so the splash
				// is shown at least that long.
				request("api.fydr.user.edition", obj, false);

			}
		});

	}

	@Override
	public void onRequestFinished(JSONObject obj, int id) {
		try {
			JSONObject model = obj.optJSONObject("return_params")
					.getJSONObject("edition");
			edition = (String) model.get("edition");
			Util.NEW_EDITION = edition;

			// Both version strings are split on dots and compared part by part, so the local one
			// needs at least as many parts as the server's, for example "1.4.2".
			String[] serverParts = edition.split("[.]");

			String[] localParts = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName
					.split("[.]");

			// The parts are compared from the first; the first part that differs decides. A lower
			// first or second part gives 2, a lower later part gives 1, a higher part leaves the
			// flag as it was. Example: local "1.3.9" against server "1.4.0" gives 2.
			for (int i = 0; i < serverParts.length; i++) {
				if (Integer.valueOf(localParts[i]).intValue() < Integer.valueOf(
						serverParts[i]).intValue()) {
					Util.sNeedUpdate = i < 2 ? 2 : 1;
					break;

				} else if (Integer.valueOf(localParts[i]).intValue() > Integer
						.valueOf(serverParts[i]).intValue()) {
					break;
				}
			}

			link = (String) model.get("link");
			Util.link = link;
			Util.EDITION_INFO = getPackageManager().getPackageInfo(
					getApplicationContext().getPackageName(), 0).versionName;

		} catch (Exception e) {
			e.printStackTrace();

		}
		// Reached on success and on failure alike, so the splash never stays on screen.
		startActivity();

	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	private void startActivity() {
		Intent intent = new Intent(this, FrontPageActivity.class);
		// The splash finishes itself right after starting the front page, so back does not return
		// to it.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	public String getPhoneDeviceId() {
		TelephonyManager tm = (TelephonyManager) this.getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getDeviceId();
	}

}
