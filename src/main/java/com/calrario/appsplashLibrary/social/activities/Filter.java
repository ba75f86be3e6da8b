/*
 * Lets the user set three search filters held in MainSocial as integer codes: gender (who), time
 * since last check-in (when) and location range (where). onCreate colours the screen and checks
 * the radio buttons that match the stored codes. Save turns the checked button ids back into
 * codes, stores them in MainSocial and returns RESULT_OK with an extra "0" set to true before
 * finishing.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;

public class Filter extends Activity {

	public void onCreate(Bundle savedInstanceState) {
		
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.filter);
		
		// Set background and text colour
		View list = findViewById(R.id.filter);
		View rootList = list.getRootView();
		// Colouring the root view covers the whole window background.
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		
		RadioButton women = (RadioButton) findViewById(R.id.women);
		RadioButton men = (RadioButton) findViewById(R.id.men);
		RadioButton both = (RadioButton) findViewById(R.id.both);
		RadioButton hour = (RadioButton) findViewById(R.id.logHour);
		RadioButton day = (RadioButton) findViewById(R.id.logDay);
		RadioButton week = (RadioButton) findViewById(R.id.logWeek);
		RadioButton all = (RadioButton) findViewById(R.id.logTime);
		RadioButton near = (RadioButton) findViewById(R.id.logNearBy);
		RadioButton city = (RadioButton) findViewById(R.id.logCity);
		RadioButton country = (RadioButton) findViewById(R.id.logCountry);
		RadioButton any = (RadioButton) findViewById(R.id.logAny);
		// Every option label uses the body colour; the three group headings below use the headline
		// colour.
		women.setTextColor(AppSplash.getBodyColour());
		men.setTextColor(AppSplash.getBodyColour());
		both.setTextColor(AppSplash.getBodyColour());
		hour.setTextColor(AppSplash.getBodyColour());
		day.setTextColor(AppSplash.getBodyColour());
		week.setTextColor(AppSplash.getBodyColour());
		all.setTextColor(AppSplash.getBodyColour());
		near.setTextColor(AppSplash.getBodyColour());
		city.setTextColor(AppSplash.getBodyColour());
		country.setTextColor(AppSplash.getBodyColour());
		any.setTextColor(AppSplash.getBodyColour());
		
		// Headline color

		TextView TextView1 = (TextView) findViewById(R.id.TextView01);
		TextView1.setTextColor(AppSplash.getHeadlineColour());;
		TextView TextView2 = (TextView) findViewById(R.id.TextView02);
		TextView2.setTextColor(AppSplash.getHeadlineColour());;
		TextView TextView3 = (TextView) findViewById(R.id.TextView03);
		TextView3.setTextColor(AppSplash.getHeadlineColour());;
		
		final RadioGroup who = (RadioGroup) findViewById(R.id.who);
		final RadioGroup where = (RadioGroup) findViewById(R.id.where);
		final RadioGroup when = (RadioGroup) findViewById(R.id.when);
		
		int who_id = who.getCheckedRadioButtonId();
		// Gender codes: 0 both, 1 women, 2 men; any other value leaves the group's checked state
		// as the layout sets it.
		switch (MainSocial.getInstance().getGender()) {
		case 0: both.setChecked(true); break;
		case 1: women.setChecked(true); break;
		case 2: men.setChecked(true); break;
		}
		
		// Last check-in codes: 0 hour, 1 day, 2 week, 3 any time.
		switch (MainSocial.getInstance().getLastCheckin()) {
		case 0: hour.setChecked(true); break;
		case 1: day.setChecked(true); break;
		case 2: week.setChecked(true); break;
		case 3: all.setChecked(true); break;
		}
		
		
		// Location codes: 0 nearby, 1 city, 2 country, 3 any.
		switch (MainSocial.getInstance().getLocation()) {
		case 0: near.setChecked(true); break;
		case 1: city.setChecked(true); break;
		case 2: country.setChecked(true); break;
		case 3: any.setChecked(true); break;
		}
		
		Button save = (Button) findViewById(R.id.save);
		
		save.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// Each code starts at 0, so a group with nothing checked (id -1 matches no branch)
				// saves nearby, both or hour.
				int where_int = 0;
				int who_int = 0;
				int when_int = 0;
				
				// sets integer according to radio button selected
				if (where.getCheckedRadioButtonId() == R.id.logNearBy) {
					where_int = 0;
				}
				
				
				if (where.getCheckedRadioButtonId() == R.id.logCity) {
					where_int = 1;
				}
				
				
				if (where.getCheckedRadioButtonId() == R.id.logCountry) {
					where_int = 2;
				}
				
				if (where.getCheckedRadioButtonId() == R.id.logAny) {
					where_int = 3;
				}
				
				
				if (who.getCheckedRadioButtonId() == R.id.both) {
					who_int = 0;
				}
				
				if (who.getCheckedRadioButtonId() == R.id.women) {
					who_int = 1;
				}
				
				if (who.getCheckedRadioButtonId() == R.id.men) {
					who_int = 2;
				}
				
				
				if (when.getCheckedRadioButtonId() == R.id.logHour) {
					when_int = 0;
				}
				
				if (when.getCheckedRadioButtonId() == R.id.logDay) {
					when_int = 1;
				}
				
				if (when.getCheckedRadioButtonId() == R.id.logWeek) {
					when_int = 2;
				}
				
				if (when.getCheckedRadioButtonId() == R.id.logTime) {
					when_int = 3;
				}
				
				// Store the chosen filter values in MainSocial
				MainSocial.getInstance().setLocation(where_int);
				MainSocial.getInstance().setGender(who_int);
				MainSocial.getInstance().setLastCheckin(when_int);
				
				
				Intent resultIntent = new Intent();
				
				// The caller gets a boolean true under the key "0" together with RESULT_OK.
				resultIntent.putExtra("0",true);
				
				setResult(RESULT_OK, resultIntent);
				finish();
				
			}
		});
	}
	
	
}
