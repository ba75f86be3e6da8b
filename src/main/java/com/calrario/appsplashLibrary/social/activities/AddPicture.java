/*
 * Lets the user pick a gallery image and upload it in one of three modes, chosen by the "data"
 * intent extra: a picture message (Message), a place image (Place) or a profile image (Person).
 * onStart reads the extra, resets all three target fields, sets the screen text for the matching
 * mode and opens the picker once. onActivityResult stores the chosen Uri and shows a preview; the
 * options menu can instead launch TakePicture, after which the picker opens again. The Add button
 * resolves the Uri to a file path and uploads on a background thread, then hides the spinner and
 * finishes on the UI thread.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.model.Places.Place;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.webservice.WebService;

public class AddPicture extends Activity {

    /**
     * Request code for the gallery picker; onActivityResult tells the two flows apart by this and
     * TAKE_PICTURE.
     */
    private static final int CHOOSE_PICTURE = 0;
    /**
     * Used both as the request code for TakePicture and as the id of the single options menu item.
     */
    private static final int TAKE_PICTURE = 1;
    
    /**
     * Set only in the CHOOSE_PICTURE branch of onActivityResult; addPictureInBackground queries it
     * to find the file path to upload.
     */
    private Uri chosenImage;
    /**
     * At most one of message, person and place is non-null after onStart, and that one picks the
     * upload branch in addPictureInBackground.
     */
    private Message message;
    private Person person;
    private Place place;
    /**
     * Keeps onStart from reopening the picker each time the activity becomes visible again.
     */
    private boolean pickerOpened;
	
    // ----
    // Setup methods
    // ----
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_picture);
        
		// Set background colour
		View list = findViewById(R.id.LinearLayout01);
		// Colouring the root view covers the whole window, not just the linear layout.
		View rootList = list.getRootView();
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
        
		// Add picture
		Button addButton = (Button) findViewById(R.id.AddPictureAddButton);
		addButton.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View v) {
				addPicture();
			}
		});
    }
    
    // Add picture on a background thread
    private void addPicture() {
    	
    	// Show spinner, and then do background processing
    	ProgressBar progressBar = (ProgressBar) findViewById(R.id.AddPictureSpinner);
        // The spinner is shown on the UI thread before the thread starts; completeAddPicture hides
        // it again.
        progressBar.setVisibility(View.VISIBLE);
        
        // Uploads run on a plain thread so network calls stay off the UI thread.
        Thread thread = new Thread(new Runnable(){
        	@Override
        	public void run() {
        		addPictureInBackground();
        	}
        });
        thread.start();
        
    }
    
    private void addPictureInBackground() {
    	
    	// Find file path of the chosen image
        Cursor cursor = getContentResolver().query(chosenImage, null, null, null, null);
        // Only the first row is read; for a media Uri that row is the image, and its DATA column
        // holds the file path the upload methods take.
        cursor.moveToFirst();
        int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
        String absoluteFilePath = cursor.getString(idx);
        cursor.close();
        
        // Upload image
        if (message != null) {
        	// The uploaded file's name becomes the message's image URL, so the upload must finish
        	// before sendMessage runs.
        	String filename = WebService.getInstance().uploadPictureMessage(absoluteFilePath, this.getApplicationContext());
        	EditText messageText = (EditText) findViewById(R.id.AddPictureMessageText);
        	// The text comes from the edit box, so any edits made to the message's original text
        	// are sent.
        	message.setText(messageText.getText().toString());
        	message.setImageUrl(filename);
        	// Branches are tested in the order message, person, place; since onStart sets only
        	// one, exactly one upload runs, or none if the extra had another type.
        	WebService.getInstance().sendMessage(message, message.getRecipientUserId(), this);
        } else if (person != null) {
        	WebService.getInstance().uploadProfileImage(absoluteFilePath);
        	// Re-sets the logged-in person from the current user's id once the profile image is
        	// uploaded.
        	MainSocial.setLoggedInPerson(MainSocial.getLoggedInUser().getId());
        } else if (place != null) {
        	WebService.getInstance().uploadPlaceImage(absoluteFilePath, place.getId());        	
        }
        
        // View changes and finish() have to run on the UI thread, so completion is posted back to
        // it.
        runOnUiThread(new Runnable(){
        	@Override
        	public void run() {
        		completeAddPicture();
        	}        		
        });    	
        
    }
    
    private void completeAddPicture() {
    	
		// Hide progress bar
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.AddPictureSpinner);
        progressBar.setVisibility(View.INVISIBLE);
        // Closes this screen once the upload has run; upload results are not checked here.
        finish();
    	
    }
    
    public void onStart() {
    	
    	super.onStart();
    	Intent i = getIntent();
    	// The "data" extra decides the mode; with no extra value nothing is set up and the picker
    	// is not opened.
    	Object data = i.getExtras().get("data");
    	if (data != null) {
    		// All three are cleared first so a type left from an earlier start cannot stay set
    		// next to the new one.
    		message = null;
    		place = null;
    		person = null;
    		TextView description = (TextView) findViewById(R.id.AddPictureDescription);
    		Button button = (Button) findViewById(R.id.AddPictureAddButton);
    		EditText messageText = (EditText) findViewById(R.id.AddPictureMessageText);
    		TextView messageLabel = (TextView) findViewById(R.id.AddPictureMessageLabel);
    		if (data instanceof Message) {
	    		message = (Message)data;
	    		description.setText("Send picture message");
	    		button.setText("Send");
	    		messageText.setText(message.getText());
	    		messageText.setVisibility(View.VISIBLE);
	    		messageLabel.setVisibility(View.VISIBLE);
    		} else if (data instanceof Place) {
    			place = (Place) data;
    			description.setText("Add a picture to " + place.getName());
    			button.setText("Add");
	    		messageText.setVisibility(View.INVISIBLE);
	    		messageLabel.setVisibility(View.INVISIBLE);
    		} else if (data instanceof Person) {
    			person = (Person) data;
    			description.setText("Set your profile picture.");
    			button.setText("Add");
	    		messageText.setVisibility(View.INVISIBLE);
	    		messageLabel.setVisibility(View.INVISIBLE);
    		}
	    	// With no image chosen yet, the picker opens on first start only: back from it, onStart
	    	// runs before onActivityResult delivers the image. Once an image is chosen, later starts
	    	// keep it.
	    	if (chosenImage == null && !pickerOpened) {
	    		pickerOpened = true;
	    		choosePicture();
	    	}
    	}
    	
    }
    	
    // ----
    // Photo selection methods
    // ----
  	
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	// The single menu entry takes its id from TAKE_PICTURE.
    	menu.add(0, TAKE_PICTURE, 0, "Take picture");
    	return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	// Any menu selection starts the camera flow, since only one item is added.
    	takePicture();
    	return true;
    }

    private void takePicture() {

    	Intent takePictureIntent = new Intent(this, TakePicture.class);
        // The result lands in onActivityResult's TAKE_PICTURE branch, which ignores resultCode and
        // reopens the picker.
        startActivityForResult(takePictureIntent, TAKE_PICTURE);
    	
    }

  	private void choosePicture() {
  		
    	Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
        // Limits the picker to image content of any format.
        photoPickerIntent.setType("image/*");
        startActivityForResult(photoPickerIntent, CHOOSE_PICTURE);
  		
  	}
  	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) { 
     
    	// A null intent or null data means no image came back; the screen finishes because there
    	// is nothing to upload.
    	if (requestCode == CHOOSE_PICTURE && (intent == null || intent.getData() == null )) {
    		
    		// Cancelled
    		finish();
    		
    	} else if (requestCode == CHOOSE_PICTURE) {
     
    		Uri imageUri = intent.getData();
    		// Stored before the preview is built, so even if the preview fails the image can still
    		// be uploaded.
    		chosenImage = imageUri;
    		try {
	        	ImageView imageView = (ImageView) findViewById(R.id.AddPictureImage);
	        	
	            Cursor cursor = getContentResolver().query(chosenImage, null, null, null, null);
	            cursor.moveToFirst();
	            int idx = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
	            String absoluteFilePath = cursor.getString(idx);
	            cursor.close();
	            
	        	// A reduced bitmap from WebService.resizeBitmap is used for the preview; an
	        	// OutOfMemoryError only leaves the preview empty.
	        	Bitmap bitmap = WebService.resizeBitmap(absoluteFilePath, 8);
	        	imageView.setImageBitmap(bitmap);
    		} catch (OutOfMemoryError e) {
    			// Just don't show it!
    		}
    		
    	} else if (requestCode == TAKE_PICTURE) {
    		// Asks for external storage to be rescanned, so the picture just taken can appear in
    		// the picker, which opens again here so the new photo can be chosen (a result arrives
    		// after onStart has run, so onStart cannot be the one to open it).
    		sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + Environment.getExternalStorageDirectory())));
    		choosePicture();
	    }
	    
	}
    
}
