/*
 * Hosts a PushPreferenceFragment in framelayout_content beneath a toolbar with an up arrow, titled
 * by the teams_notification string; any setup exception is only printed.
 */
package com.melbevio.sport360.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import com.melbevio.sport360.R;
import com.melbevio.sport360.fragment.settings.PushPreferenceFragment;

public class PreferenceActivity extends AppCompatActivity {
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_preference);
			
			PushPreferenceFragment preferenceFragment = new PushPreferenceFragment();
			// replace adds a new fragment on every onCreate, including after recreation, swapping
			// out whatever the container held.
			getSupportFragmentManager().beginTransaction().replace(R.id.framelayout_content, preferenceFragment).commit();
			
			Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
			setSupportActionBar(toolbar);
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			this.setTitle(R.string.teams_notification);

		} catch(Exception ex) {
			ex.printStackTrace();
		}
		
	}
	
	
}
