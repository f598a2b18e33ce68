/*
 * Handles VIEW intents by saving the text after '?' in the data URI under "target_url" in the
 * private "custom_url" preferences, then starting AppActivity; every other action just closes this
 * activity.
 */
package com.evsaro.twinsnake;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;

import java.util.StringTokenizer;

public class CustomUrlReceiveActivity extends Activity 
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
	    Intent intent = getIntent();
	    String action = intent.getAction();
	    if(Intent.ACTION_VIEW.equals(action))
	    {
	    	// Stays empty when the intent has no data URI, so an empty string is saved.
	    	String URL = "";
	    	
	        Uri uri = intent.getData();
	        if(uri != null)
	        {
	        	String customURL = uri.toString();

	        	StringTokenizer tokens = new StringTokenizer(customURL, "?");
				if(tokens.countTokens() == 2)
				{
					tokens.nextToken();
					URL = tokens.nextToken();
				}
				else if(tokens.countTokens() == 1)
				{
					URL = "EVSARO=empty";
				}
	        }

	        
			//시스템데이터	        
	        SharedPreferences pref = getSharedPreferences("custom_url", Activity.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			edit.putString("target_url", URL);
			// commit writes synchronously, so the value is stored before AppActivity is started.
			edit.commit();
	        
	        Intent intent_result = new Intent(this, AppActivity.class);
			startActivity(intent_result);
	    }
	    
	    finish();
	}
}
