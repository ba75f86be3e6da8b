/*
 * Shows the thread of messages with one other person, whose id arrives as the intent's action, and
 * lets the logged-in user send text, start a picture message, delete the thread or open the
 * person's profile. onStart marks a new conversation, schedules an UpdateTask every 15 seconds and
 * starts loadMessagesInBackground on a worker thread. Each load fetches the person and the
 * conversation from WebService, decides whether anything changed, replaces the messages field and
 * posts completeLoadMessages to the UI thread to redraw. Send and delete likewise call WebService
 * on a worker thread and finish on the UI thread. onPause cancels the timer, and the next onStart
 * builds a new one.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.social.model.Person;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ViewConversation extends ListActivity {
	
	private static final String TAG = "view conversation";
	
	/**
	 * Last list fetched from the server. After the first load it is no longer the list the adapter
	 * holds: loads replace this field, while the adapter's own list is cleared and refilled from
	 * it.
	 */
	private List<Message> messages;
    private MessageAdapter adapter;
    private Person person;
    private EditText message;
    private Timer updateTimer;
    /**
     * True from onStart until the next completeLoadMessages. While it is set, that runnable draws
     * the header and refills the list even if nothing changed.
     */
    private boolean loadingNewConversation;
    /**
     * Set by loadMessagesInBackground on the loading thread and read by completeLoadMessages on
     * the UI thread.
     */
    private boolean hadNewMessages;
    
    /**
     * Shown in onStart. Every completeLoadMessages dismisses it, including runs from timer loads,
     * when it has already been dismissed.
     */
    private ProgressDialog progressDialog;
    
    /**
     * Gives a month abbreviation, two-digit day, four-digit year and 24-hour time in the default
     * locale; it is used only from getView on the UI thread.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
    
    /**
     * Stays 0 until the message box is first tapped: that tap empties the box, and later taps
     * leave typed text alone.
     */
    private int clicked=0;
    
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_conversation);		
	
		
		// create an empty list for now,
		// messages will be returned from the server
		messages = new ArrayList<Message>();
		
		// create adapter to hold messages
        adapter = new MessageAdapter(this, R.layout.conversation_row, messages);
        setListAdapter(adapter);
        
        View list = findViewById(R.id.LinearLayout01);
		View rootList = list.getRootView();
		rootList.setBackgroundColor(Color.LTGRAY);
		// configure message box
		message = (EditText)findViewById(R.id.ViewConversationMessageText);
		
	    //set bottom edit text
	    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	    //delete text on click
	    message.setOnClickListener(new View.OnClickListener(){
	    	 @Override
	    	 public void onClick(View v) {
	    	   if(clicked==0){message.setText("");}
	    	   clicked=1;
	    	 }
	    }); 
		// Configure button.
		Button viewSendButton = (Button) findViewById(R.id.ViewConversationSendButton);
        viewSendButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	sendMessage();
                }
            });
        
        Button viewSendPicButton = (Button) findViewById(R.id.ViewConversationSendPicButton);
        viewSendPicButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	sendPictureMessage();
                }
            });
        
        Button viewDeleteButton = (Button) findViewById(R.id.ViewConversationDeleteButton);
        viewDeleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	deleteConversation();
                }
            });
        
        // Configure button.
        ImageView viewRecipient = (ImageView)findViewById(R.id.ViewConversationRecipientImage);
        viewRecipient.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	viewRecipient();
                }
            });
        
	}
	
	private Runnable completeLoadMessages = new Runnable() {
        @Override
        public void run() {
        	// The header is drawn only on the first load after onStart; timer loads fetch the same
        	// id again.
        	if (loadingNewConversation){
        		// display the person
	        	if (person!=null){
	       			ImageView img = (ImageView)ViewConversation.this.findViewById(R.id.ViewConversationRecipientImage);
	       			DrawableManager.fetchDrawableOnThread(person.getThumbnailUrl(), img);
	       			TextView name = (TextView)ViewConversation.this.findViewById(R.id.ViewConversationName);
	       			name.setText(person.getFirstName() + " " + person.getLastName());
	       		}
        	}
        	// if we have just opened a conversation OR if there are new messages in this conversation...
        	if (loadingNewConversation || hadNewMessages){
        		// copy new messages in
		        if(messages != null && messages.size() > 0){
		            adapter.clear();
		            // update UI with new messages
		            for (Message message : messages) {
		            	adapter.add(message);
		            }
		        }
		        adapter.notifyDataSetChanged();
        	}
            // clear the spinner
        	progressDialog.dismiss();
        	// Cleared so that timer loads redraw only when hadNewMessages is set.
        	loadingNewConversation = false;
        }
    };
		
	
	public void viewRecipient(){
		if (person!=null){
			// show the person profile
			Intent intent = new Intent(this, ViewPerson.class);
			// The person goes as an extra, so Person must be Serializable or Parcelable.
			intent.putExtra("person", person);
			Log.v(TAG, "view recipient");
			startActivity(intent);
		}
	}
	
	/**
	 * Builds a draft with the typed text, the logged-in sender and this recipient, and hands it to
	 * AddPicture as the data extra. This screen neither sends the draft nor clears the box.
	 */
	public void sendPictureMessage(){		
		// As with Send, a tap before the recipient is loaded is ignored.
		if (person==null){
			return;
		}
		Message message = new Message();
		message.setText(((TextView)findViewById(R.id.ViewConversationMessageText)).getText().toString());
		message.setSenderId(MainSocial.getLoggedInUser().getId());
		message.setRecipientUserId(person.getId());
		
		// open the add picture activity
		Intent intent = new Intent(this, AddPicture.class);
		// pass it the message being written
		intent.putExtra("data", message);
        startActivity(intent);
	}
	
	public void deleteConversation(){
		// As with Send, a tap before the recipient is loaded is ignored.
		if (person==null){
			return;
		}
		
		// show spinner
		((ProgressBar)findViewById(R.id.ViewConversationSpinner)).setVisibility(View.VISIBLE);
		
		new Thread( new Runnable() {
            @Override
            public void run() {
                deleteConversationInBackground();
            } } ).start();
  
	}
	
	/**
	 * Runs on the worker thread from deleteConversation. The call's outcome is not read:
	 * completeDeleteConversation, which closes the screen, is posted once the call returns.
	 */
	public void deleteConversationInBackground(){
		WebService.getInstance().deleteConversation(person.getId(), this);
	
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            	completeDeleteConversation();
            }
        });	
	}
	
	public void completeDeleteConversation(){
		// hide spinner
		((ProgressBar)findViewById(R.id.ViewConversationSpinner)).setVisibility(View.INVISIBLE);
		
		// close the conversation
		finish();
	}

	public void sendMessage(){
		String message = ((TextView)findViewById(R.id.ViewConversationMessageText)).getText().toString();
		// Empty text, no recipient yet, or no logged-in user each leave the screen unchanged, with
		// no spinner and no request.
		if ("".equals(message)){
			// do nothing
		} else if (person==null){
			// do nothing
		} else if (MainSocial.getLoggedInUser()==null){
			// do nothing
		} else {
			// show spinner
			((ProgressBar)findViewById(R.id.ViewConversationSpinner)).setVisibility(View.VISIBLE);
			
			new Thread( new Runnable() {
	            @Override
				public void run() {
	                sendMessageInBackground();
	            } } ).start();
		}
	}
	
	
	/**
	 * Runs on the worker thread from sendMessage. The text is read from the box again here, and
	 * the recipient's id goes to WebService as its own argument rather than on the Message.
	 */
	public void sendMessageInBackground(){

			final Message message = new Message();
			message.setText(((TextView)findViewById(R.id.ViewConversationMessageText)).getText().toString());
			message.setSenderId(MainSocial.getLoggedInUser().getId());
			// set current date/time
			message.setDateSent(new Date());
			WebService.getInstance().sendMessage(message,person.getId(), this);
			
			this.runOnUiThread(new Runnable() {
	            @Override
				public void run() {
	            	completeSendMessage(message);
	            }
	        });		
	}
	
	public void completeSendMessage(Message message){
		// hide spinner
		((ProgressBar)findViewById(R.id.ViewConversationSpinner)).setVisibility(View.INVISIBLE);
		
		// clear message box
		TextView tv = ((TextView)findViewById(R.id.ViewConversationMessageText));
		tv.setText("");
		
		// add message to list
		adapter.insert(message,0);
		adapter.notifyDataSetChanged();
		
		//hide keyboard after sending
		InputMethodManager imm = (InputMethodManager)getSystemService(
			    INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(tv.getWindowToken(), 0);
		
	}
     
    @Override 
    public void onStart(){
    	super.onStart();
    	this.loadingNewConversation = true;
       	
    	// set up a task to auto-update
    	updateTimer = new Timer();
    	// First run comes 15000 ms after scheduling, then every 15000 ms, on the Timer's own
    	// thread.
    	updateTimer.schedule(new UpdateTask(), 15000, 15000);

    	// the action holds the id of the other person
    	final String personId = getIntent().getAction();
    	progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving messages ...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadMessagesInBackground(personId);
			}
		}).start(); 
    }
    
    @Override
	public void onPause() {
        super.onPause();
        // A cancelled Timer cannot be scheduled again, which is why onStart makes a new one each
        // time.
        updateTimer.cancel();
    }
    
    private class UpdateTask extends TimerTask {
		@Override
		public void run() {
			// Uses the id of the person fetched by the previous load rather than the intent. With no
			// person loaded, as with Send, there is nothing to reload.
			if (person!=null){
				loadMessagesInBackground(person.getId());
			}
		}
	}
    
	/**
	 * Change detection works like this. With 5 messages held and 6 fetched, the sizes differ, so
	 * hadNewMessages is true. With 5 and 5, it is true only if the first messages differ in sender
	 * id or text. If the previous fetch was null and this one is not, it is true. If this fetch is
	 * null, it stays false and the field becomes null, so the next load has nothing to compare
	 * against.
	 */
	public void loadMessagesInBackground(String personId){
		Log.v(TAG, "" + personId + "");
		hadNewMessages = false;
		
		// The person is fetched again on every load, including timer loads.
		person = WebService.getInstance().getPerson(personId, this);
		List<Message> newMessages = WebService.getInstance().getConversation(personId, this);
		
		Log.v(TAG, "size"+(newMessages != null ? newMessages.size() : 0)+"");
		
		// did this conversation have new messages?
		if (newMessages!=null && messages!=null){
			hadNewMessages = newMessages.size()!=messages.size();
			if (!newMessages.isEmpty() && !messages.isEmpty()){
				// compare the first messages
				boolean firstMessageDifferent = !newMessages.get(0).getSenderId().equals(messages.get(0).getSenderId())
						|| !newMessages.get(0).getText().equals(messages.get(0).getText());
				hadNewMessages = hadNewMessages || firstMessageDifferent;
			}
		} else if (newMessages!=null){
			// the previous load returned nothing, so there is nothing to compare with
			hadNewMessages = true;
		}
		
		// update model with new messages
		messages = newMessages;
		
		this.runOnUiThread(completeLoadMessages);	
	}
		
	/**
	 * getView reads the list given at construction, the same list that clear, add and insert on
	 * this adapter change.
	 */
	private class MessageAdapter extends ArrayAdapter<Message> {

        private List<Message> messages;

        public MessageAdapter(Context context, int textViewResourceId, List<Message> messages) {
                super(context, textViewResourceId, messages);
                this.messages = messages;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // A non-null convertView is a recycled row, so every field below is set or cleared
                // on each call to avoid showing a previous message's content.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.conversation_row, null);
                }
                Message message = messages.get(position);
                if (message != null) {
                        TextView date = (TextView) v.findViewById(R.id.ConversationMessageDate);
                        TextView text = (TextView) v.findViewById(R.id.ConversationMessageText);
                        date.setText(dateFormat.format(message.getDateSent()));
                        date.setTextColor(Color.BLACK);
                        text.setText(message.getText());
                        
                        ImageView image = (ImageView) v.findViewById(R.id.ConversationImage);
                        // A non-empty image URL loads the picture; otherwise the bitmap is set to
                        // null so a recycled row shows no old picture.
                        if (message.getImageUrl()!=null && !"".equals(message.getImageUrl())){
                        	// get image from cloud
                        	DrawableManager.fetchDrawableOnThread(message.getImageUrl(), image);
                        } else {
                        	image.setImageBitmap(null);
                        }
                        
                        image = (ImageView) v.findViewById(R.id.ConversationMessageIcon);
                        if ("wink".equalsIgnoreCase(message.getIconName())){
                        	// a recycled row may have had its icon cleared
                        	image.setImageResource(R.drawable.icontabbarstar);
                        	image.setVisibility(View.VISIBLE);
                        } else {
                        	image.setImageBitmap(null);
                        }
                        
                        LinearLayout row = (LinearLayout) v.findViewById(R.id.row);
                        // Messages from the logged-in user sit on the right with a pale green
                        // background (rgb 152, 251, 152); all others sit on the left on white.
                        if (message.getSenderId().equals(MainSocial.getLoggedInUser().getId())){
                        	// right justify
                        	date.setGravity(Gravity.RIGHT);
                        	text.setGravity(Gravity.RIGHT);
                        	text.setBackgroundColor(Color.rgb(152,251,152));
                        	row.setGravity(Gravity.RIGHT);
                        } else {
                        	// left justify
                        	date.setGravity(Gravity.LEFT);
                        	text.setGravity(Gravity.LEFT);
                        	text.setBackgroundColor(Color.WHITE);
                        	row.setGravity(Gravity.LEFT);
                        }
                }
                return v;
        }

	}
}
