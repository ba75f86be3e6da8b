/*
 * Lists the logged-in user's inbox or sent messages, as chosen by a radio group, showing the
 * sender thumbnail, name, text and date, in bold when a row has new messages. onStart asks
 * UserInterfaceUtils to show a login when needed and loads only when that call returns false;
 * changing the radio choice reloads. loadMessages shows a progress dialog and runs
 * loadMessagesInBackground on a worker thread, which replaces the messages field and posts
 * completeLoadMessages to refill the adapter. Tapping a row opens ViewConversation with that
 * message's sender id as the intent action.
 */
package com.calrario.appsplashLibrary.social.activities;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calrario.appsplashLibrary.AppSplash;
import com.calrario.appsplashLibrary.R;
import com.calrario.appsplashLibrary.social.MainSocial;
import com.calrario.appsplashLibrary.social.UserInterfaceUtils;
import com.calrario.appsplashLibrary.social.model.Message;
import com.calrario.appsplashLibrary.utils.DrawableManager;
import com.calrario.appsplashLibrary.webservice.WebService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class ViewInboxList extends ListActivity {
	
	private static final String TAG = "view inbox";

	/**
	 * Last fetched list, replaced by each load. onListItemClick indexes into it, which matches the
	 * rows because the adapter is refilled from it in the same order.
	 */
	private List<Message> messages;
    private MessageAdapter adapter;
	private ProgressDialog progressDialog;
	
	private SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm");
	
    static boolean loaded = false;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    setContentView(R.layout.view_messages);
	    
		// COLOURS
	    // get the window - top bar
		View titleView = getWindow().findViewById(android.R.id.title);
		// The window's title view can be absent, so the title bar is coloured only when both the
		// title view and a View parent exist.
		if (titleView != null) {
		    ViewParent parent = titleView.getParent();
		    if (parent != null && parent instanceof View) {
		        View parentView = (View)parent;
		        parentView.setBackgroundColor(AppSplash.getHighlightColour());
		    }
		}
		
		View list = findViewById(R.id.viewMessages);
		View rootList = list.getRootView();

		
		rootList.setBackgroundColor(AppSplash.getBackgroundColour());
		list.setBackgroundColor(AppSplash.getBackgroundColour());
		
		messages = new ArrayList<Message>();
		
		// create empty list
		adapter = new MessageAdapter(this, R.layout.message_row, messages);
		setListAdapter(adapter);
		
		// configure radio button change action
		((RadioGroup)findViewById(R.id.ViewMessagesRadio)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int buttonID) {
				// reload messages from server
				loadMessages();
			}
		});
	}
	
	
	
	@Override
	public void onStart(){
		super.onStart();
		Log.v(TAG, "START");
		
		// if user is not logged in then prompt them to log in...
		boolean result = UserInterfaceUtils.showLoginIfNotLoggedIn(this);
		
		if (!result){
			// load messages
			loadMessages();
		}
	}

	/**
	 * Each call shows a new dialog and overwrites the field; completeLoadMessages dismisses
	 * whichever dialog the field holds when it runs.
	 */
	private void loadMessages(){
		progressDialog = ProgressDialog.show(this, "Please wait...", "Retrieving Messages ...", true);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadMessagesInBackground();
			}
		}).start();
	}
	
	private void loadMessagesInBackground(){
		// Any exception, including one from getLoggedInUser returning null, ends up as a null list
		// and so an empty screen.
		try {
			// load messages from server
			RadioButton inbox = (RadioButton)findViewById(R.id.ViewMessagesInbox);
			// The radio choice is read when the worker thread runs, so a reload reflects the
			// button just checked.
			if (inbox.isChecked()){
				// show inbox
				messages = WebService.getInstance().getInbox(MainSocial.getLoggedInUser().getId(),this);
			} else {
				// show sent messages
				messages = WebService.getInstance().getSentMessages(MainSocial.getLoggedInUser().getId(),this);
			}
		} catch (Exception e){
			// a failure shows no messages, not those of the other list
			messages = null;
		}
		
		this.runOnUiThread(completeLoadMessages);	
	}
		
	private Runnable completeLoadMessages = new Runnable() {
        @Override
        public void run() {
        	// Both branches clear the adapter, so a null or empty result shows an empty list
        	// rather than the previous one.
        	if(messages != null && messages.size() > 0){
	            adapter.clear();
	            // update UI with messages
	            for (Message message : messages) {
	                adapter.add(message);
	            }
	        } else {
	        	adapter.clear();
	        }
	        // clear the spinner
        	progressDialog.dismiss();
            adapter.notifyDataSetChanged();
        }
    };
    
	@Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
		// get message selected
        final Message message = messages.get(position);
        // get conversation with that user
        Intent intent = new Intent(this, ViewConversation.class);
        // set action property, which holds the userId
        intent.setAction(message.getSenderId());
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	
	/**
	 * items is the list given in onCreate and stays the adapter's backing list. The activity's
	 * messages field is reassigned by each load, and its contents are copied in.
	 */
	private class MessageAdapter extends ArrayAdapter<Message> {
		
        private List<Message> items;
		
        public MessageAdapter(Context context, int textViewResourceId, List<Message> items) {
            super(context, textViewResourceId, items);
            this.items = items;
        }
		
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
                View v = convertView;
                // Rows are recycled, so colours, text and typeface are set again on every call.
                if (v == null) {
                    LayoutInflater vi = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = vi.inflate(R.layout.message_row, null);
                }
                Message message = items.get(position);
                if (message != null) {
                        TextView name = (TextView) v.findViewById(R.id.MessageRowName);
                        name.setTextColor(AppSplash.getHeadlineColour());
                        TextView date = (TextView) v.findViewById(R.id.MessageRowDate);
                        date.setTextColor(AppSplash.getHighlightColour());
                        TextView text = (TextView) v.findViewById(R.id.MessageRowText);
                        text.setTextColor(AppSplash.getBodyColour());
                        ImageView image = (ImageView) v.findViewById(R.id.icon);
                        // get image from cloud
                        DrawableManager.fetchDrawableOnThread(message.getSenderThumbnailUrl(), image);
                        
                        name.setText(message.getSenderName());
                        text.setText(message.getText());
                        date.setText(dateFormat.format(message.getDateSent()));
                        
                        // Both typefaces are set in each branch so that a recycled bold row does
                        // not stay bold.
                        if (message.isHasNewMessages()){
                        	name.setTypeface(Typeface.DEFAULT_BOLD);
                        	text.setTypeface(Typeface.DEFAULT_BOLD);
                        } else {
                        	name.setTypeface(Typeface.DEFAULT);
                        	text.setTypeface(Typeface.DEFAULT);
                        	
                        }
                }
            return v;
		}
		

		
	}
    
	
}
