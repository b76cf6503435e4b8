/*
 * Shows a form for reviewing the item whose id arrives as the "bargainid" intent extra, and sends
 * the review to the web service. onCreate picks the layout by language, shows the stored nickname,
 * fills the ownership and usage spinners and wires the submit button. A click shows a
 * non-cancelable progress dialog, disables the button and calls SubmitReview. SubmitReview does
 * its work on a new thread and hands each toast, button change and finish back through
 * runOnUiThread. Every outcome dismisses the dialog; the failure paths re-enable the button and a
 * server reply finishes the activity.
 */
package com.fendevia;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertNewReview extends BaseClass implements
	AdapterView.OnItemSelectedListener {

  public ProgressDialog progressDialog;
  String bargainid;

  @Override
  public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

	// A language code of 0 selects the newreview_ar layout and every other code uses newreview, so
	// both layouts must define the ids looked up below.
	int languageid = Utils.CurrentLanguageCode(this);
	if (languageid == 0)
	  setContentView(R.layout.newreview_ar);
	else
	  setContentView(R.layout.newreview);
	getActionBar().setTitle(R.string.hInsertNewReview);

	// get the current nickname to include it in the newly
	// submitted comment
	SharedPreferences prefs = PreferenceManager
	    .getDefaultSharedPreferences(this);
	// The label text, not this preference, is what SubmitReview sends as the user name, so with no
	// stored nickname the review goes out as Anonymous.
	String nickname = prefs.getString("nickname", "");
	TextView tvNickname = (TextView) findViewById(R.id.tvNickname);
	if (!"".equals(nickname))
	  tvNickname.setText(nickname);
	else {
	  tvNickname.setText("Anonymous");

	  Toast.makeText(this, getString(R.string.msgNoNickname),
		  Toast.LENGTH_LONG).show();
	}

	GradientColor color = Gradients.AllGradients().get(43);

	// Without extras bargainid stays null, and the string concatenation in SubmitReview then sends
	// the text null.
	Bundle extras = getIntent().getExtras();
	if (extras != null)
	  bargainid = extras.getString("bargainid");

	// SubmitReview sends the zero-based selected position, not the item text, so the order of
	// entries in R.array.ownership and R.array.usage defines the values the service receives.
	Spinner ospin = (Spinner) findViewById(R.id.spnrOwnership);
	ospin.setOnItemSelectedListener(this);
	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
		this, R.array.ownership, R.layout.spinner_item);
	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	ospin.setAdapter(adapter);

	Spinner uspin = (Spinner) findViewById(R.id.spnrUsage);
	uspin.setOnItemSelectedListener(this);
	ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(
		this, R.array.usage, R.layout.spinner_item);
	adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	uspin.setAdapter(adapter1);

	// One dialog serves every submission, and the user cannot cancel it, so only the paths in
	// SubmitReview close it.
	progressDialog = new ProgressDialog(InsertNewReview.this);
	progressDialog.setMessage(getString(R.string.msgPleaseWait));
	progressDialog.setIndeterminate(true);
	progressDialog.setCancelable(false);

	final Button submitBtn = (Button) findViewById(R.id.SubmitReview);
	submitBtn.setOnClickListener(new View.OnClickListener() {
	  @Override
	  public void onClick(View v) {
		progressDialog.show();
		// Disabling the button stops a second submission while one is running. The connection,
		// empty-field and error paths re-enable it, and success finishes the activity.
		submitBtn.setEnabled(false);
		SubmitReview();
	  }

	});
  }

  /**
   * No per-selection state is kept because SubmitReview reads each spinner's position at the
   * moment the review is sent.
   */
  public void onItemSelected(AdapterView<?> parent, View view, int pos,
	  long id) {

  }

  public void onNothingSelected(AdapterView<?> parent) {
	// Do nothing.
  }

  /**
   * Runs the submission on a new thread so the network request does not block the UI; the method
   * returns as soon as the thread starts.
   */
  private void SubmitReview() {
	Thread t = new Thread() {
	  public void run() {

		// Messages, the button and finish() go to the UI thread, so this thread ends when it is
		// done.

		try {
		  // With no connection nothing is sent, and the user can press the button again at once.
		  if (!Utils.isNetworkAvailable(InsertNewReview.this)) {
			progressDialog.dismiss();
			runOnUiThread(new Runnable() {
			  public void run() {
				Button submitBtn = (Button) findViewById(R.id.SubmitReview);
				submitBtn.setEnabled(true);
				Toast.makeText(InsertNewReview.this,
					getString(R.string.msgConnectionError),
					Toast.LENGTH_SHORT).show();
			  }
			});
			return;
		  } else {

			// get current user id and nickname to include it in the
			// newly submitted comment
			SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
			// A user with no stored id is sent as userid=-1.
			String userid = prefs.getString("userid", "-1");
			TextView tvNickname = (TextView) findViewById(R.id.tvNickname);

			EditText etHeader = (EditText) findViewById(R.id.txtRatingHeader);
			EditText etComment = (EditText) findViewById(R.id.txtRatingComment);
			Spinner etOwnership = (Spinner) findViewById(R.id.spnrOwnership);
			Spinner etUsage = (Spinner) findViewById(R.id.spnrUsage);
			RatingBar rbRatingValue = (RatingBar) findViewById(R.id.rateValue);

			// get values from the fields
			String username = tvNickname.getText().toString();
			String header = etHeader.getText().toString();
			String comment = etComment.getText().toString();
			int ownership = etOwnership.getSelectedItemPosition();
			int usage = etUsage.getSelectedItemPosition();
			float value = rbRatingValue.getRating();

			if (username.isEmpty() || header.isEmpty()
				|| comment.isEmpty()) {
			  progressDialog.dismiss();
			  runOnUiThread(new Runnable() {
			  public void run() {
			  Toast.makeText(
				  InsertNewReview.this,
				  getString(R.string.msgYouMustFillAllInformationBeforeSubmit),
				  Toast.LENGTH_SHORT).show();
			  Button submitBtn = (Button) findViewById(R.id.SubmitReview);
			  submitBtn.setEnabled(true);
			  }
			  });

			} else {
			  // Single-argument URLEncoder.encode uses the platform default charset and turns
			  // spaces into +. The rating is a float, so four stars go out as value=4.0 and three
			  // and a half as value=3.5.
			  String queryurl = Utils.SERVICE_URL
				  + "Handler.ashx?srv=newRatingReview" + "&userid="
				  + userid + "&usrname="
				  + URLEncoder.encode(username.trim()) + "&headr="
				  + URLEncoder.encode(header.trim()) + "&comment="
				  + URLEncoder.encode(comment.trim()) + "&ownership="
				  + ownership + "&usage=" + usage + "&value=" + value
				  + "&os=1" + "&bargainid=" + bargainid;
			  // Spaces left after encoding, such as any in the service address or bargainid,
			  // become %20. A failed request or a reply without the expected shape throws and ends
			  // in the catch below.
			  JSONObject json = JSONfunctions.getJSONfromURL(queryurl
				  .replace(" ", "%20"));
			  JSONArray details = json.getJSONArray("result");
			  JSONObject obj = details.getJSONObject(0);
			  // nor arrives as a string, so text that is not an integer throws
			  // NumberFormatException and is handled by the catch.
			  final int nor = Integer.parseInt(obj.getString("nor"));
			  runOnUiThread(new Runnable() {
			  public void run() {
			  // A negative nor is reported as an item rated before, while zero or more counts as
			  // success; both cases close the form.
			  if (nor < 0)
				Toast.makeText(
					InsertNewReview.this,
					getString(R.string.msgItemHasBeenRatedBefore),
					Toast.LENGTH_SHORT).show();
			  else
				Toast.makeText(
					InsertNewReview.this,
					getString(R.string.msgYourReviewHasBeenSubmittedSuccessfully),
					Toast.LENGTH_SHORT).show();

			  progressDialog.dismiss();
			  finish();
			  }
			  });
			}
		  }
		} catch (Exception ex) {
		  // Any failure while requesting or parsing shows the generic error message, and the button
		  // comes back for another try.
		  progressDialog.dismiss();
		  // Only exceptions thrown on this worker thread reach here; the Runnables posted above
		  // run later on the UI thread, outside this try.
		  runOnUiThread(new Runnable() {
		  public void run() {
		  Toast.makeText(InsertNewReview.this,
			  getString(R.string.msgError), Toast.LENGTH_SHORT)
			  .show();
		  Button submitBtn = (Button) findViewById(R.id.SubmitReview);
		  submitBtn.setEnabled(true);
		  }
		  });
		}
	  }
	};

	t.start();
  }
}
