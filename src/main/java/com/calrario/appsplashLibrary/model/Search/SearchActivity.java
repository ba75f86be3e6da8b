/*
 * Search screen. A button click reads the EditText and starts ShowResultsActivity with that text
 * as the search extra. The background colour comes from AppSplash.
 */
package com.calrario.appsplashLibrary.model.Search;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;

/**
 * The search form: the text typed goes to ShowResultsActivity as the "search" extra.
 */
public class SearchActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchview);
		// The colour is set on the root view, so it covers the whole window, not only
		// searchLayout.
		findViewById(R.id.searchLayout).getRootView().setBackgroundColor(AppSplash.getBackgroundColour());

		final EditText query = (EditText) findViewById(R.id.edittext);
		((Button) findViewById(R.id.button)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(SearchActivity.this, ShowResultsActivity.class);
				// The text is read when the button is clicked and sent as it is, even if empty;
				// nothing here trims or checks it.
				intent.putExtra("search", query.getText().toString());
				startActivity(intent);
			}
		});
	}
}
