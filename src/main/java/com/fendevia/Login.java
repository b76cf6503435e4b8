/*
 * Runs the sign-in screen. It records an analytics screen view, picks a layout from the language
 * code and sets up a shared, non-cancelable progress dialog in Utils. The OK button and the
 * keyboard's Done action on the password field run the same check that both fields are non-empty,
 * show the dialog and call doLogin. doLogin sends a request on a new thread, reads the first
 * "member" object of the JSON answer and, on success, copies its fields into this activity and
 * into the default SharedPreferences before offering to open MainActivity. The request name and
 * refusal text come from service() and refusal(), so a subclass can reuse the same flow.
 */
package com.fendevia;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class Login extends Activity {
	//declare variables
	private EditText UserEditText;
	private EditText PassEditText;
	/**
	 * These fields hold the profile from the service's answer and are written to the default
	 * SharedPreferences by doLogin; doLogin never assigns location, so it writes whatever that
	 * field holds, null unless something else has set it.
	 */
	String user;
	String pass;
	String userid;
	String nickname;
	String location;
	String language;
	String zipcode;
	String gender;
	String maritalstatus;
	String education;
	String agegroup;
	String phonenumber;
    /**
     * Obtained once in onCreate and reused by onResume, so onCreate must run before any resume.
     */
    Tracker mTracker;
    public ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes before
        // the layout is chosen below.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
		// Get tracker.
        Application application = (Application) getApplication();
        // The cast needs the manifest to declare this app's Application subclass; with the
        // platform default Application it throws ClassCastException before the screen is built.
        mTracker = application.getDefaultTracker();
        
        // Set screen name.
        mTracker.setScreenName("Page: Login page");
        
        // Send a screen view.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
		
    	// A code of 0 selects login_ar; any other value, including an unexpected one, falls
    	// through to the login layout.
    	int languageid = Utils.CurrentLanguageCode(this);
    	if (languageid == 0)
    		setContentView(R.layout.login_ar);
    	else
    		setContentView(R.layout.login);
    	
    	// Kept in a static Utils field so the worker thread in doLogin and both listeners reach
    	// the same dialog; because it cannot be cancelled, it closes only through the dismiss
    	// calls in doLogin.
    	Utils.progressDialog = new ProgressDialog(this);
    	Utils.progressDialog.setMessage("Please wait..."); 
    	Utils.progressDialog.setIndeterminate(true); 
    	Utils.progressDialog.setCancelable(false);
    	
    	UserEditText= (EditText)findViewById(R.id.username);
    	PassEditText= (EditText)findViewById(R.id.password);
    	
    	Button button = (Button) findViewById(R.id.okbutton);
    	button.setOnClickListener(new View.OnClickListener() {
    		  @Override
    		  public void onClick(View v) {
    			  // username and password validations
    		      int usersize= UserEditText.getText().length();
    		      int passsize= PassEditText.getText().length();   

    		      // The check uses raw lengths, so whitespace-only input passes here, but doLogin
    		      // trims both values; for example a username of two spaces is sent as an empty
    		      // parameter.
    		      if((usersize>0)&&(passsize>0)){  // The EditText isn't empty

    			    //show progress dialog
    			    Utils.progressDialog.show();

					//sign-in request to web service
    			    user= UserEditText.getText().toString();		
    			    // This local shadows the pass field, so the field is not changed; only doLogin
    			    // receives the value.
    			    String pass= PassEditText.getText().toString();		
    				doLogin(user, pass);
    		      } else { //check if the fields are empty
    		    	  Utils.showDialog(Login.this, getString(R.string.tvError), getString(R.string.msgPleaseEnterUsernameAndPassword));
    		      }
    		  }
    	});
    	
        PassEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only IME_ACTION_DONE is handled; other actions return false so the keyboard's
                // default behaviour still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

      		      int usersize= UserEditText.getText().length();
      		      int passsize= PassEditText.getText().length();   

      		      if((usersize>0)&&(passsize>0)){  // The EditText isn't empty

      			    //show progress dialog
      			    Utils.progressDialog.show();

  					//sign-in request to web service
      			    user= UserEditText.getText().toString();		
      			    String pass= PassEditText.getText().toString();		
      				doLogin(user, pass);
      		      } else { //check if the fields are empty
      		    	  Utils.showDialog(Login.this, getString(R.string.tvError), getString(R.string.msgPleaseEnterUsernameAndPassword));
      		      }
                    // Returning true consumes Done even when validation fails, so the error dialog
                    // is shown instead of the default action.
                    handled = true;
                }
                return handled;
            }
        });    	
    	GradientColor oneColor = Gradients.AllGradients().get(43);
    	
    	Button buttonNxt = (Button) findViewById(R.id.register);
    	buttonNxt.setOnClickListener(new View.OnClickListener() {
    		  @Override
    		  public void onClick(View v) {
              	Intent myIntent = new Intent(v.getContext(), Register.class);
              	// The text is passed untrimmed under the extra key "user"; request code 0 is used,
              	// and this class has no result handler.
              	String user = UserEditText.getText().toString();
              	myIntent.putExtra("user",user);
              	startActivityForResult(myIntent, 0);
    		  }
    	});
    	
    	// OR-ing keeps the button's existing paint flags and adds only the underline.
    	buttonNxt.setPaintFlags(buttonNxt.getPaintFlags() |Paint.UNDERLINE_TEXT_FLAG);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Google Analytics
        mTracker.setScreenName("Page: Login page");
        // onResume also runs right after onCreate on first start, so the first display sends two
        // screen-view hits.
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
	}
		
	private void quit(boolean success, Intent i){    	
	}

	/** The srv of doLogin's request with the parameters it adds to username, password and os: Register sends its own. */
	String service() {
		return "signin";
	}

	/** What doLogin says when the service answers ID -1: Register says the username is taken. */
	String refusal() {
		return "The username or password you entered is incorrect";
	}

	//sign-in request to the web service with the username and password
	private void doLogin(final String login, final String pass){
		// The name is read on the calling thread before the worker starts, so an override of
		// service() is called on the UI thread.
		final String srv = service();
		Thread t = new Thread() {
			public void run() {
				// Each doLogin creates a new Thread, so prepare runs once per thread and never
				// hits the error a second prepare on the same thread would raise.
				Looper.prepare(); //For Preparing Message Pool for the child Thread
				// Both values are trimmed and URL-encoded, and os is fixed at 1; for example user
				// "a b " becomes "a+b".
				String urlstring = Utils.SERVICE_URL + "Handler.ashx?srv=" + srv +
						"&username=" + URLEncoder.encode(login.trim()) +
						"&password=" + URLEncoder.encode(pass.trim())+
						"&os=1";
				
				try {
					// Because URLEncoder already turns spaces into "+", the replace can only
					// change spaces coming from SERVICE_URL or srv. A missing "member" key, an
					// empty array or a null result throws, and each of these goes to the catch
					// below.
					JSONObject json = JSONfunctions.getJSONfromURL(urlstring.replace(" ", "%20")).getJSONArray("member").getJSONObject(0);
					
					if (json.getString("ID").equals("-1")) // ID -1 means the credentials were rejected
					{
						Utils.progressDialog.dismiss();
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getApplicationContext(), refusal(), Toast.LENGTH_LONG).show();
							}
						});
					}
					else
					{
						// Each getString throws if its key is missing, which jumps to the catch
						// and shows the connection error before anything is saved, while the
						// fields read so far keep their new values.
						userid =  json.getString("ID");
						user = json.getString("Username");
						language =  json.getString("Language");
						gender = json.getString("Gender");
						maritalstatus = json.getString("MaritalStatus");
						education = json.getString("Education");
						agegroup = json.getString("AgeGroup");
						zipcode = json.getString("ZipCode");
						phonenumber = json.getString("PhoneNumber");
						nickname = json.getString("NickName");
						
						// commit writes synchronously on this worker thread and finishes before
						// the success dialog is posted, so the saved values are in place before
						// MainActivity can be opened.
						SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
						prefsEditor.putString("userid", userid);
						prefsEditor.putString("username", user);
						// Here pass is doLogin's parameter, the untrimmed text, while the request
						// above sent the trimmed value.
						prefsEditor.putString("pass", pass);
						prefsEditor.putString("location", location);
						prefsEditor.putString("language", language);
						prefsEditor.putString("gender", gender);
						prefsEditor.putString("maritalstatus", maritalstatus);
						prefsEditor.putString("education", education);
						prefsEditor.putString("agegroup", agegroup);
						prefsEditor.putString("zipcode", zipcode);
						prefsEditor.putString("phonenumber", phonenumber);
						prefsEditor.putString("nickname", nickname);
						prefsEditor.commit();
						
						// dismiss the progress dialog and offer to go to the main activity
						runOnUiThread(new Runnable() {
							public void run() {
								Utils.progressDialog.dismiss();
								new AlertDialog.Builder(Login.this)
								.setTitle("Success!")
								.setMessage("Login successful!")
								.setNeutralButton("Continue..", new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dlg, int sumthin) {
										Intent myIntent = new Intent(Login.this, MainActivity.class);
										// Login is not finished, so it stays beneath MainActivity
										// on the back stack.
										startActivityForResult(myIntent, 0);
									}
								})
								.show();
							}
						});
					}
						
				} 
				catch (Exception e) // a bad answer, or none (null): close the dialog and say so, so the user can try again
				{
					e.printStackTrace();
					Utils.progressDialog.dismiss();
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(getApplicationContext(), getString(R.string.msgConnectionError), Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		};
		t.start();	
	}
	
	private void read(InputStream in){
		SAXParserFactory spf = SAXParserFactory.newInstance();
		try {
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// external entities resolve to empty input
			xr.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			LoginContentHandler uch = new LoginContentHandler();
			xr.setContentHandler(uch);
			InputSource inputSource = new InputSource(in); 
			xr.parse(inputSource);
		} catch (ParserConfigurationException e) {
		} catch (SAXException e) {
		} catch (IOException e){
		}
	}

	private String md5(final String s) {
		final String MD5 = "MD5";
		try {
			//Create MD5 Hash
			MessageDigest digest = java.security.MessageDigest.getInstance(MD5);
			digest.reset();
			digest.update(s.getBytes());
			byte[] messageDigest = digest.digest();
			
			//Hash to hex format
			StringBuilder hexString = new StringBuilder(messageDigest.length << 1);
			for (int i=0, len=messageDigest.length; i<len; i++) {
				hexString.append(Character.forDigit((messageDigest[i] & 0xf0) >> 4, 16));
				hexString.append(Character.forDigit(messageDigest[i] & 0x0f, 16));
			}
			
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return null;
	}

	// XML Handler
	private class LoginContentHandler extends DefaultHandler {
		private boolean error_occured = false;

		public void startElement (String uri, String localName,
				String qName, Attributes attributes) throws SAXException {
			if (localName=="error"){
				Utils.progressDialog.dismiss();
				if(Integer.parseInt(attributes.getValue("value"))==1){
					Utils.showDialog(Login.this, "Error", "Couldn't connect to Database");
				}
				if(Integer.parseInt(attributes.getValue("value"))==2){
					Utils.showDialog(Login.this, "Error", "Error in Database: Table missing");
				}
				if(Integer.parseInt(attributes.getValue("value"))==3){
					Utils.showDialog(Login.this, "Error", "Invalid username and/or password");
				}
				error_occured = true;
			}
			if (localName=="userid"){
				userid = attributes.getValue("userid");
			}
			if (localName=="username"){
				user = attributes.getValue("username");
			}
			if (localName=="password"){
				pass = attributes.getValue("password");
			}
			if (localName=="location"){
				location = attributes.getValue("location");
			}
			if (localName=="language"){
				language = attributes.getValue("language");
			}
			if (localName=="gender"){
				gender = attributes.getValue("gender");
			}
			if (localName=="maritalstatus"){
				maritalstatus = attributes.getValue("maritalstatus");
			}
			if (localName=="education"){
				education = attributes.getValue("education");
			}
			if (localName=="agegroup"){
				agegroup = attributes.getValue("agegroup");
			}
			if (localName=="zipcode"){
				zipcode = attributes.getValue("zipcode");
			}
			if (localName=="phonenumber"){
				phonenumber = attributes.getValue("phonenumber");
			}
			if (localName=="nickname"){
				nickname = attributes.getValue("nickname");
			}
		}	
		public void startDocument() throws SAXException 
		{
		}
		public void endDocument() throws SAXException {}
		public void characters(char[] ch, int start, int length) 
		{
		}
		public void endElement(String uri, String localName, String qName) throws SAXException 
		{
			if (localName=="login"){
				if(error_occured==false){
					Utils.progressDialog.dismiss();
			
					SharedPreferences.Editor prefsEditor = PreferenceManager.getDefaultSharedPreferences(Login.this).edit();
					prefsEditor.putString("userid", userid);
					prefsEditor.putString("username", user);
					prefsEditor.putString("pass", pass);
					prefsEditor.putString("location", location);
					prefsEditor.putString("language", language);
					prefsEditor.putString("gender", gender);
					prefsEditor.putString("maritalstatus", maritalstatus);
					prefsEditor.putString("education", education);
					prefsEditor.putString("agegroup", agegroup);
					prefsEditor.putString("zipcode", zipcode);
					prefsEditor.putString("phonenumber", phonenumber);
					prefsEditor.putString("nickname", nickname);
					prefsEditor.commit();
	
					new AlertDialog.Builder(Login.this)
	    			.setTitle("Success!")
	    			.setMessage("Login successful!")
	    			.setNeutralButton("Continue..", new DialogInterface.OnClickListener() {
	    			    public void onClick(DialogInterface dlg, int sumthin) {
	    			    	Intent myIntent = new Intent(Login.this, MainActivity.class);
	    	    			startActivityForResult(myIntent, 0);
	    						
	    			    }
	    			})
	    			.show();
		
				}
			}
		}
	} // end LoginContentHandler
}
