/*
 * Shows one person's profile from the "person" extra and offers actions through a button, the
 * picture and a context menu on the main view. onStart fills the views from the passed Person,
 * then a worker thread asks the web service for the full record and stores it in the person field
 * when its id matches; the views are not refreshed from it, but later menu labels, links and
 * actions read that field. Context menu items 10 to 14 open in-app web pages keyed by the encoded
 * person id, 15 and 16 send a wink or friend request on worker threads, and 17 opens ViewMap with
 * this person.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.utils.ShowItemPictureActivity;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ViewPerson extends Activity {

	/**
	 * Volatile because the loading thread writes it while the UI thread reads it.
	 */
	private volatile Person person;
	
	private TextView name;
	private ImageView image;
	private TextView about;
	private TextView lastCheckIn;
	private TextView lastCheckInText;
	private Button messageButton;
	
	@Override  
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.person_view);
        
        View title = getWindow().findViewById(android.R.id.title);
        if (title != null) {
                 ViewParent parent = title.getParent();
                 if ((parent != null) && (parent instanceof View)) {
                          View parentView = (View) parent;
                          parentView.setBackgroundColor(AppSplash.getHighlightColour());

                 }
        } 
        
        // Register the context menu on the main view
        registerForContextMenu(findViewById(R.id.ViewPersonMainView));
        
        name=(TextView)findViewById(R.id.PersonName);
    	lastCheckIn=(TextView)findViewById(R.id.ViewPersonLastCheckedIn);
    	about=(TextView)findViewById(R.id.ViewPersonAbout);
    	image=(ImageView)findViewById(R.id.ImageView01);
    	messageButton=(Button)findViewById(R.id.ViewPersonMessageButton);
    	
    	View mainView = findViewById(R.id.ScrollView01);
        View root = mainView.getRootView();
        root.setBackgroundColor(AppSplash.getBackgroundColour());
    	
    	messageButton.setOnClickListener(new Button.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				messagePerson();
			}
		});
		
		image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showFullImage();
			}
		});
    	
	}
	
	public void onStart() {
		super.onStart();
		
		// The "person" extra must be present; it is read again on every onStart, so the field goes
		// back to the passed copy until the new fetch completes.
		Person originalPerson = (Person)getIntent().getExtras().get("person");
		person = originalPerson;
		name.setText(person.getFirstName() + " " + person.getLastName());
		name.setTextColor(AppSplash.getHeadlineColour());
		lastCheckIn.setText(UserInterfaceUtils.timeAgoString(person.getLastCheckInDate()));
		lastCheckIn.setTextColor(AppSplash.getHighlightColour());
		
		((TextView) findViewById(R.id.aboutMe)).setTextColor(AppSplash.getHeadlineColour());
		about.setText(person.getAboutMe());
		about.setTextColor(AppSplash.getBodyColour());
		
		DrawableManager.fetchDrawableOnThread(person.getThumbnailUrl(), image);
		
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				loadFullPersonInBackground();
			}
		}
        ).start();

	}
	
	public void loadFullPersonInBackground() {
		Person fullPerson = WebService.getInstance().getPerson(person.getId(), this);
		// A null result or one whose id differs from the current person is ignored, keeping the
		// passed person.
		if (fullPerson != null && fullPerson.getId().equals(person.getId())) person = fullPerson;
	}
	
	@Override
    public void onCreateContextMenu(android.view.ContextMenu menu, View v, android.view.ContextMenu.ContextMenuInfo menuInfo) {
    	// Item ids 10 to 17 must match the checks in onContextItemSelected.
    	menu.add(0,10, 0, "News feed");
    	// The counts come from whichever Person is current, so they reflect the full record only
    	// once the background load has finished.
    	menu.add(0,11, 0, "Friends (" + person.getFriendsCount() + ")");
    	menu.add(0,12, 0, "Photos (" + person.getPhotosCount() + ")");
    	menu.add(0,13, 0, "Events (" + person.getEventsCount() + ")");
    	menu.add(0,14, 0, "Places (" + person.getPlacesCount() + ")");
    	menu.add(0,15, 0, "Wink");
    	menu.add(0,16, 0, "Add friend");
    	menu.add(0,17, 0, "Map");
    }
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		
    	if (item.getItemId() == 10) {
    		// News feed
			UserInterfaceUtils.showWebviewInApp(this, "https://www.social-host.example/mobile/profile/profilenewsfeed.aspx?userid=" + encodeParam(person.getId()) + "&partnerID=" + AppSplash.getPartnerId());
    	} else if (item.getItemId() == 11) {
    		// Friends
			UserInterfaceUtils.showWebviewInApp(this, "https://www.social-host.example/mobile/profile/FriendList.aspx?ID=" + encodeParam(person.getId()) + "&partnerID=" + AppSplash.getPartnerId());
    	} else if (item.getItemId() == 12) {
    		// Photos
			UserInterfaceUtils.showWebviewInApp(this, "https://www.social-host.example/mobile/gallery/gallery.aspx?userid=" + encodeParam(person.getId()) + "&partnerID=" + AppSplash.getPartnerId());
    	} else if (item.getItemId() == 13) {
    		// Events
			UserInterfaceUtils.showWebviewInApp(this, "https://www.social-host.example/mobile/gallery/friendseventsgallery.aspx?userid=" + encodeParam(person.getId()) + "&partnerID=" + AppSplash.getPartnerId());
    	} else if (item.getItemId() == 14) {
    		// Places
			UserInterfaceUtils.showWebviewInApp(this, "https://www.social-host.example/cityking/highstreet/friendvisited.aspx?friendsvisited=true&friendid=" + encodeParam(person.getId()) + "&partnerID=" + AppSplash.getPartnerId());
    	} else if (item.getItemId() == 15) {
    		winkAtPerson();
    	} else if (item.getItemId() == 16) {
    		befriendPerson();
    	} else if (item.getItemId() == 17) {
    		viewMap();
    	} else {
    		return super.onOptionsItemSelected(item);
    	}
		return true;
	}

	/**
	 * Percent-encodes a value for a query string, for example "a b&c" becomes "a+b%26c"; a null
	 * value becomes the text "null". UTF-8 is a charset every Java platform must support, so the
	 * catch is not expected to run.
	 */
	private static String encodeParam(String value) {
		if (value == null) return String.valueOf(value);
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

   	private void showFullImage() {
		
		// The full-screen viewer opens only when there is a thumbnail URL, and it is given that
		// same URL.
		if (person.getThumbnailUrl() != null) {
			Intent myIntent = new Intent(this, ShowItemPictureActivity.class);
		    Bundle bundle = new Bundle();
		    bundle.putString("imageUrl", person.getThumbnailUrl());
		    myIntent.putExtras(bundle);
            startActivity(myIntent);
			
		}
		
	}
	
	private void messagePerson() {
    	if (!UserInterfaceUtils.showLoginIfNotLoggedIn(this)) {
 	        Intent myIntent = new Intent(this, ViewConversation.class);
 	        // The conversation's target id travels as the intent action rather than as an extra.
 	        myIntent.setAction(person.getId());
 	        startActivity(myIntent);
    	}
	}

	private void befriendPerson() {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				befriendInBackground();
			}
		}
        ).start();
	}
	
	private void befriendInBackground() {
    	// The friend request is sent only when the login helper returns false; when it returns
    	// true nothing is sent.
    	if (!UserInterfaceUtils.showLoginIfNotLoggedIn(this)) {
    		
    	  	WebService.getInstance().sendFriendRequest(person.getId(), this);
   	  	
    	}
	}
	
	private void winkAtPerson() {
        new Thread(new Runnable() {
			
			@Override
			public void run() {
				winkInBackground();
			}
		}
        ).start();
	}
	
	private void winkInBackground() {
    	if (!UserInterfaceUtils.showLoginIfNotLoggedIn(this)) {
			// Same login gate as befriendInBackground, applied to the wink call.
			WebService.getInstance().wink(person.getId(), this);
    	}
	}
	
	public void viewMap() {
		Intent intent = new Intent(this, ViewMap.class);
		// ViewMap receives a single Person here, adds a pin only when isFriend is true, and
		// otherwise just centres on the location.
		intent.putExtra("details", person);
		startActivity(intent);
	}
	
}
