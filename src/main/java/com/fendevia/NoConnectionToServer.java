/*
 * Shows a full-screen message without a title bar; the text comes from the "msg" extra when extras
 * are present, and otherwise the layout's own text stays.
 */
package com.fendevia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

public class NoConnectionToServer extends Activity {
    private final int SPLASH_DISPLAY_LENGTH = 2000;
		@Override
	    public void onCreate (Bundle icicle)
	    {
			super.onCreate(icicle);
		    requestWindowFeature(Window.FEATURE_NO_TITLE);
		    setContentView(R.layout.no_connection_to_server);
		    
		    Bundle extras = getIntent().getExtras();
			if (extras != null)
			{
				TextView msg = (TextView)findViewById(R.id.txtMsg);
				msg.setText(extras.getString("msg"));
			}
	    }	    
}
