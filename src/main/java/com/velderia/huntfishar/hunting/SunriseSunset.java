/*
 * Shows sunrise and sunset times for a chosen date, either at the device's GPS position or at a
 * named city, fetched as JSON over HTTP. At startup it asks MyLocation for a fix. A background
 * task then polls a volatile flag, set by the location callback, for up to about 30 seconds before
 * a second task downloads and parses the times. That second task refreshes the labels on the UI
 * thread when it finishes. A date and location picked in the ChangeLocation dialog restart either
 * the GPS path or a direct city fetch; cityName and currentLocation are maintained so that at most
 * one of them is non-null.
 */
package com.velderia.huntfishar.hunting;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velderia.huntfishar.DGIFActivity;
import com.velderia.huntfishar.R;
import com.velderia.huntfishar.nearme.MyLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

public class SunriseSunset extends DGIFActivity {

	/**
	 * When non-null, the lookup is by city and takes precedence over currentLocation; it is
	 * cleared whenever a GPS fix arrives or the current location is chosen.
	 */
	private String cityName;
	private Location currentLocation;
	/**
	 * Starts as the moment the activity is constructed and is sent to the service as MM/dd/yyyy.
	 */
	private Date selectedDate;
	/**
	 * Display strings taken from the response's attr.str fields; null means no data, shown as
	 * empty text, and both being null triggers the not-found toast.
	 */
	private String sunriseTime;
	private String sunsetTime;
	TextView tvDate;
	TextView tvLocation;
	TextView tvSunrise;
	TextView tvSunset;
	private ImageView background;
	/**
	 * Volatile because the location callback writes it while the polling task reads it from its
	 * background thread.
	 */
	private volatile boolean gotLocationCalled;

	MyLocation myLocation = new MyLocation();

	public SunriseSunset() {
		currentLocation = null;
		selectedDate = new Date();
		sunriseTime = null;
		sunsetTime = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.sunrisesunset);

		super.onCreate(savedInstanceState);
		
		// The background image must be looked up before changeOrientation, which sets its
		// drawable.
		background = (ImageView)findViewById(R.id.imgSunriseBackground);
		changeOrientation(getResources().getConfiguration());
		
		tvDate = (TextView) findViewById(R.id.tvDate);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvSunrise = (TextView) findViewById(R.id.tvSunrise);
		tvSunset = (TextView) findViewById(R.id.tvSunset);

		updateGPSLocation();
	}

	/**
	 * Builds the query from the base URL, then either city or lat/lon, then the date; for example,
	 * a city of "New Town" appends "&city=New+Town". It blocks on the network, so it is called
	 * only from doInBackground. With neither a city nor a location, both times are cleared and no
	 * request is made.
	 */
	private void updateSunriseSunsetData() {
		StringBuffer url = new StringBuffer(getString(R.string.SunriseUrlBase));

		if (cityName != null) {
			url.append("&city=");
			url.append(URLEncoder.encode(cityName));
		} else {
			if (currentLocation == null) {
				sunriseTime = null;
				sunsetTime = null;
				return;
			}
			url.append("&lat=");
			url.append(currentLocation.getLatitude());
			url.append("&lon=");
			url.append(currentLocation.getLongitude());
		}

		if (selectedDate != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
			url.append("&date=");
			url.append(sdf.format(selectedDate));
		}

		// An HTTP failure returns an empty string, which JSONObject rejects, so the catch below
		// clears both times.
		String json = readJsonData(url.toString());
		try {
			JSONObject jsonobject = new JSONObject(json);

			JSONObject data = jsonobject.getJSONObject("data");
			JSONObject sunrise = data.getJSONObject("sunrise");
			JSONObject sunset = data.getJSONObject("sunset");

			// The values are discarded, but a missing val key throws here, so only responses
			// carrying both val fields are accepted.
			sunrise.getString("val");
			sunset.getString("val");

			sunriseTime = sunrise.getJSONObject("attr").getString("str");
			sunsetTime = sunset.getJSONObject("attr").getString("str");

		} catch (JSONException e) {
			sunriseTime = null;
			sunsetTime = null;
		}
	}

	private void updateSunriseSunsetDataInBackground() {
		new RetrieveDatesProgressTask(this).execute();
	}

	/**
	 * Touches views, so it is called on the UI thread: from onPostExecute or directly from
	 * updateGPSLocation.
	 */
	private void updateDisplay() {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy");
		tvDate.setText(sdf.format(selectedDate));

		tvSunrise.setText(sunriseTime == null ? "" : sunriseTime);
		tvSunset.setText(sunsetTime == null ? "" : sunsetTime);

		// A city name is shown only when its lookup produced both times; a failed city lookup
		// falls through to the last branch because currentLocation is null in city mode.
		if (cityName != null && sunriseTime != null && sunsetTime != null) {
			tvLocation.setText(cityName);
		} else if (currentLocation != null) {
			tvLocation.setText("Current Location");
		} else {
			tvLocation.setText("Location not available");
		}
	}

	/**
	 * Resets the flag before requesting a fix. If getLocation returns false, no callback is
	 * expected, so the flag is set at once and the empty result is shown without waiting;
	 * otherwise the polling task waits for the callback.
	 */
	private void updateGPSLocation() {
		gotLocationCalled = false;
		if (!myLocation.getLocation(SunriseSunset.this, new MyLocation.LocationResult() {
			@Override
			public void gotLocation(Location location) {
				gotLocationCalled = true;
				cityName = null;
				currentLocation = location;
			}
		})) {
			gotLocationCalled = true;
			sunriseTime = null;
			sunsetTime = null;
			updateDisplay();
		} else {
			new ProgressTaskGetLocation(this).execute();
		}
	}

	/**
	 * Joins the body's lines without separators, which is harmless for JSON. A non-200 status or
	 * an I/O error is logged and yields an empty string instead of throwing.
	 */
	private String readJsonData(String url) {
		// Create a new HTTP Client
		StringBuilder builder = new StringBuilder();
		HttpClient defaultClient = new DefaultHttpClient();
		HttpGet httpGetRequest = new HttpGet(url);

		try {
			HttpResponse httpResponse = defaultClient.execute(httpGetRequest);
			StatusLine statusLine = httpResponse.getStatusLine();
			if (statusLine.getStatusCode() == 200) {
				HttpEntity entity = httpResponse.getEntity();
				InputStream content = entity.getContent();
				BufferedReader reader = new BufferedReader(new InputStreamReader(content));
				String line;
				while ((line = reader.readLine()) != null) {
					builder.append(line);
				}
				reader.close();
			} else {
				Log.e(this.getClass().toString(), "Failed to download file");
			}
		} catch (ClientProtocolException e) {
			Log.e(this.getClass().toString(), "Failed to download file", e);
		} catch (IOException e) {
			Log.e(this.getClass().toString(), "Failed to download file", e);
		} finally {
			// Each call creates its own client, so its connections are released here whether the
			// request succeeded or not.
			defaultClient.getConnectionManager().shutdown();
		}
		return builder.toString();
	}

	/**
	 * Waits in the background for the location callback, then hands off to the data fetch.
	 */
	private class ProgressTaskGetLocation extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private ProgressDialog dialog;
		private DGIFActivity activity;

		public ProgressTaskGetLocation(DGIFActivity activity) {
			this.activity = activity;
			context = activity;
			dialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			// With TOP gravity, the dialog sits 200 pixels below the top of the screen.
			WMLP.y = 200;
			dialog.setMessage("Retrieving Location...");
			dialog.getWindow().setGravity(Gravity.TOP);
			dialog.getWindow().setAttributes(WMLP);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			// The fetch always follows, even after a timeout; with no location it returns nulls
			// and the user sees the not-found toast.
			updateSunriseSunsetDataInBackground();
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			context = activity;
			// Checks the flag once per second for 30 tries, so the wait ends after roughly 30
			// seconds even without a fix; an interrupt also ends it. The result is always true.
			for (int i = 0; i < 30; i++) {
				try {
					if (gotLocationCalled) {
						return true;
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					break;
				}
			}
			return true;
		}
	}

	/**
	 * Runs updateSunriseSunsetData off the UI thread, then updates the labels once it is done.
	 */
	public class RetrieveDatesProgressTask extends AsyncTask<String, Void, Boolean> {
		private Context context;
		private ProgressDialog dialog;

		public RetrieveDatesProgressTask(DGIFActivity activity) {
			context = activity;
			dialog = new ProgressDialog(context);
		}

		protected void onPreExecute() {
			WindowManager.LayoutParams WMLP = dialog.getWindow().getAttributes();
			WMLP.y = 200;
			dialog.setMessage("Loading...");
			dialog.getWindow().setGravity(Gravity.TOP);
			dialog.getWindow().setAttributes(WMLP);
			dialog.show();
		}

		@Override
		protected void onPostExecute(final Boolean success) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			updateDisplay();
			// Both times are set or cleared together, so this is the case of a failed lookup or of
			// no location.
			if (sunriseTime == null && sunsetTime == null) {
				showToast("Location not found");
			}
		}

		@Override
		protected Boolean doInBackground(final String... args) {
			updateSunriseSunsetData();
			return true;
		}
	}

	private class OnReadyListener implements ChangeLocation.ReadyListener {
		@Override
		public void ready(Date date, String location, Boolean isCurrentLocation, String CityText) {
			// The chosen date is stored first so that either path below queries with it.
			selectedDate = date;
			// Choosing the current location restarts the GPS flow; choosing a city skips location
			// entirely and fetches straight away.
			if (isCurrentLocation) {
				cityName = null;
				currentLocation = null;
				updateGPSLocation();
			} else {
				currentLocation = null;
				cityName = CityText;
				updateSunriseSunsetDataInBackground();
			}
		}
	}

	public void showToast(String toastMessage) {
		Context context = getApplicationContext();
		CharSequence text = toastMessage;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}

	public void ChangeLocation(View v) {
		// The dialog's current-location flag is true exactly when no city is set.
		ChangeLocation dialog = new ChangeLocation(this, selectedDate, (cityName == null), cityName, new OnReadyListener());
		dialog.setTitle("Change your location");
		dialog.show();
	}
	
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
      super.onConfigurationChanged(newConfig);
      changeOrientation(newConfig);
    }
    
    private void changeOrientation(Configuration newConfig) {
    	// Swaps between the landscape and portrait versions of the background image.
    	if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
    		background.setImageResource(R.drawable.dgif_sunrise_l);
    	} else {
    		background.setImageResource(R.drawable.dgif_sunrise_p);
    	}
    }

}
