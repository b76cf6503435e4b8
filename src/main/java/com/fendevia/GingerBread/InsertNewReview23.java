/*
 * Shows a review form for one bargain and sends the entered review to the web service in a single
 * GET request. onCreate picks the layout by language code, fills the nickname label from the
 * default shared preferences and loads the two spinners from resource arrays. Submit shows a
 * non-cancelable progress dialog, disables the button and calls SubmitReview, which does the
 * network work on a new thread that has its own Looper. Every path on that thread dismisses the
 * dialog: success finishes the screen, while no network, empty fields or any exception turn Submit
 * back on through runOnUiThread.
 */
package com.fendevia.GingerBread;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fendevia.GradientColor;
import com.fendevia.Gradients;
import com.fendevia.JSONfunctions;
import com.fendevia.R;
import com.fendevia.Utils;

import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertNewReview23 extends BaseClass23 implements AdapterView.OnItemSelectedListener {

    /**
     * Set only from the "bargainid" intent extra; with no extras it stays null, which string
     * concatenation puts into the query as the text null.
     */
    String bargainid;
    /**
     * Shared by both threads: created here in onCreate, shown by the click handler and dismissed
     * by the worker thread on each of its paths.
     */
    public ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        int languageid = Utils.CurrentLanguageCode(this);

        // Code 0 selects the Arabic layout and any other code the default one, so both layouts
        // must declare every view id looked up below.
        if (languageid==0) {
            setContentView(R.layout.newreview_ar);
        }
        else {
            setContentView(R.layout.newreview);
        }

        final ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(R.string.hInsertNewReview);


        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String nickname = settings.getString("nickname", "");

        TextView tvNickname = (TextView)findViewById(R.id.tvNickname);
        // An empty string is also the default when no nickname is stored; the label then reads
        // "Anonymous", and that label text is what gets sent as usrname.
        if (!nickname.equals("")) {
            tvNickname.setText(nickname);
        } else {
            tvNickname.setText("Anonymous");
            Toast.makeText(InsertNewReview23.this,getString(R.string.msgNoNickname), Toast.LENGTH_LONG).show();
        }


        GradientColor gc = Gradients.AllGradients().get(43);



        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            bargainid	= extras.getString("bargainid");
        }

        // The selected positions, not the labels, are sent as ownership and usage, so the order of
        // entries in R.array.ownership and R.array.usage fixes the codes the server receives.
        Spinner ospin = (Spinner) findViewById(R.id.spnrOwnership);
        ospin.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.
                createFromResource(this, R.array.ownership,R.layout.spinner_item);

        adapter.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        ospin.setAdapter(adapter);

        Spinner uspin = (Spinner) findViewById(R.id.spnrUsage);
        uspin.setOnItemSelectedListener(this);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.
                createFromResource(this, R.array.usage,R.layout.spinner_item);

        adapter1.setDropDownViewResource
                (android.R.layout.simple_spinner_dropdown_item);
        uspin.setAdapter(adapter1);

        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage(getString(R.string.msgPleaseWait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);


        // Disabling the button before starting the thread keeps a second tap from launching a
        // second request while one is running.
        final Button submitBtn = (Button)findViewById(R.id.SubmitReview);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                progressDialog.show();
                submitBtn.setEnabled(false);
                SubmitReview();
            }
        });

    }

    /**
     * Nothing is tracked on selection; SubmitReview reads the spinner positions at send time
     * instead.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {

    }

    public void onNothingSelected(AdapterView<?> parent) {
        // Do nothing.
    }

    private void SubmitReview() {
        // Fire off a thread to do some work that we shouldn't do directly in the
        // UI thread
        Thread t = new Thread() {
            public void run() {

                // Toast.makeText needs a Looper on the calling thread, which is why the toasts
                // created later on this thread require this call.
                Looper.prepare(); //For Preparing Message Pool for the child Thread

                try {


                    // This early return also skips Looper.loop at the end of run.
                    if(!Utils.isNetworkAvailable(InsertNewReview23.this))
                    {
                        progressDialog.dismiss();
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Button submitBtn = (Button)findViewById(R.id.SubmitReview);
                                submitBtn.setEnabled(true);
                                Toast.makeText(InsertNewReview23.this,getString(R.string.msgConnectionError), Toast.LENGTH_SHORT).show();
                            }
                        });

                        return;
                    }


                    SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
                    // A user who has no stored id is sent as "-1".
                    String userid = settings.getString("userid", "-1");

                    TextView tvNickname = (TextView)findViewById(R.id.tvNickname);
                    EditText etHeader = (EditText)findViewById(R.id.txtRatingHeader);
                    EditText etComment = (EditText)findViewById(R.id.txtRatingComment);
                    Spinner etOwnership = (Spinner) findViewById(R.id.spnrOwnership);
                    Spinner etUsage = (Spinner) findViewById(R.id.spnrUsage);
                    RatingBar rbRatingValue = (RatingBar)findViewById(R.id.rateValue);

                    String username = tvNickname.getText().toString();
                    String header = etHeader.getText().toString();
                    String comment = etComment.getText().toString();
                    int ownership = etOwnership.getSelectedItemPosition();
                    int usage = etUsage.getSelectedItemPosition();
                    float value = rbRatingValue.getRating();

                    // The emptiness check runs before trimming, so a header of only spaces passes
                    // and is then sent as an empty value.
                    if (!username.isEmpty() && !header.isEmpty() && !comment.isEmpty())
                    {

                        String queryurl;

                        // Example: header "Great deal", ownership position 0, usage position 2 and
                        // rating 4.5 give "&headr=Great+deal&ownership=0&usage=2&value=4.5".
                        // URLEncoder writes spaces as "+".
                        queryurl = Utils.SERVICE_URL + "Handler.ashx?srv=newRatingReview&userid=" + userid + "&usrname=" + URLEncoder.encode(username.trim()) +
                                "&headr=" + URLEncoder.encode(header.trim())  + "&comment=" + URLEncoder.encode(comment.trim())  +
                                "&ownership=" + ownership + "&usage=" + usage + "&value=" + value + "&os=1" + "&bargainid=" + bargainid;


                        // Only the parts not run through URLEncoder (userid, bargainid and the
                        // fixed text) can still hold a raw space, and this replaces it with %20.
                        JSONObject json = JSONfunctions.getJSONfromURL(queryurl.replace(" ","%20"));

                        // The reply must look like {"result":[{"nor":"..."}]}. A missing key, an
                        // empty array or a non-numeric nor throws and lands in the catch below.
                        JSONArray details= json.getJSONArray("result");

                        JSONObject obj;

                        obj = details.getJSONObject(0);

                        // A negative nor, such as "-1", means this user already rated the item;
                        // zero or more counts as success.
                        if ( Integer.parseInt(obj.getString("nor")) < 0 )
                        {
                            Toast.makeText(InsertNewReview23.this,getString(R.string.msgItemHasBeenRatedBefore), Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(InsertNewReview23.this,getString(R.string.msgYourReviewHasBeenSubmittedSuccessfully), Toast.LENGTH_SHORT).show();
                        }



                        progressDialog.dismiss();

                        // The screen closes after either message, so a duplicate rating also
                        // leaves the form.
                        finish();


                    }
                    else
                    {
                        progressDialog.dismiss();
                        // This toast is created on the worker thread and depends on the Looper
                        // prepared above.
                        Toast.makeText(InsertNewReview23.this, getString(R.string.msgYouMustFillAllInformationBeforeSubmit), Toast.LENGTH_SHORT).show();
                        runOnUiThread(new Runnable() {
                            public void run() {
                        Button submitBtn = (Button)findViewById(R.id.SubmitReview);
                        submitBtn.setEnabled(true);
                            }
                        });
                    }

                } catch (Exception e) {
                    // Any failure closes the dialog and shows a generic error. The screen stays
                    // open and Submit is turned back on for another try.
                    progressDialog.dismiss();
                    Toast.makeText(InsertNewReview23.this,getString(R.string.msgError), Toast.LENGTH_SHORT).show();
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Button submitBtn = (Button)findViewById(R.id.SubmitReview);
                            submitBtn.setEnabled(true);
                        }
                    });
                }

                // Blocks here processing this thread's message queue until the looper is quit; the
                // toasts created above are shown through it.
                Looper.loop(); //Loop in the message queue
            }
        };

        t.start();
    }

}
