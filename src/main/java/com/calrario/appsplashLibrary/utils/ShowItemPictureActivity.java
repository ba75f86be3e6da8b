/*
 * Shows one image full size, taking its URL from the "imageUrl" extra and loading it in the
 * background into the itemImage view.
 */
package com.calrario.appsplashLibrary.utils;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.calrario.appsplashLibrary.R;

public class ShowItemPictureActivity extends Activity {
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showitempicture);

        Bundle extras = getIntent().getExtras();
        String imageUrl = extras.getString("imageUrl");
        ImageView imageView = (ImageView) findViewById(R.id.itemImage);
        
        DrawableManager.fetchDrawableOnThread(imageUrl, imageView);
	}

}
