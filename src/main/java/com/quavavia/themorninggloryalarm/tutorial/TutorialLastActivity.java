/*
 * Final tutorial screen: applies a font loaded from the app assets to two text rows and a button,
 * and the button opens MainActivity. The options menu is inflated, and its settings item is
 * consumed without any action.
 */
package com.quavavia.themorninggloryalarm.tutorial;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quavavia.themorninggloryalarm.MainActivity;
import com.quavavia.themorninggloryalarm.R;

public class TutorialLastActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_last_tutorial);
		
		// Loaded once and passed in, so all three views share the same Typeface instance.
		Typeface tf = Typeface.createFromAsset(this.getAssets(), "fonts/futura-condensed-medium.ttf");
		initializeViews(tf);
	}
	
	private void initializeViews(Typeface tf) {
		TextView firstRow = (TextView) findViewById(R.id.lastTutorialFirstRow);
		firstRow.setTypeface(tf);
		TextView secondRow = (TextView) findViewById(R.id.lastTutorialSecondRow);
		secondRow.setTypeface(tf);
		Button letMeInButton = (Button) findViewById(R.id.lastTutorialButton);
		letMeInButton.setTypeface(tf);
		letMeInButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
		        // This activity is not finished here, so pressing back from the main screen
		        // returns to it.
		        Intent intent = new Intent(TutorialLastActivity.this, MainActivity.class);
		        startActivity(intent);
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_last_tutorial, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();
		// The settings item is reported as handled but does nothing, and every other item falls
		// through to the default handling.
		if (id == R.id.action_settings) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
