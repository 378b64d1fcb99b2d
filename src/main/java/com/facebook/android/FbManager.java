/*
 * Posts game messages to Facebook and opens the Facebook group page, logging the user in first
 * when the session is invalid. The constructor loads the saved user id and mapping flag, builds
 * the shared Facebook and async runner objects in Utility, and restores the saved session. post
 * and showGroupDialog each register one of the two auth listeners before starting login. The
 * registered listener resumes with postMessage or showGroupDlg once login succeeds. postMessage
 * chooses the request from the message action, then checkPreferences fetches the user id once and
 * binds it on the game server, saving both results in shared preferences.
 */
package com.facebook.android;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner.RequestListener;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.SessionEvents.AuthListener;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.server.ResponseCallback;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.FacebookMessage;
import com.privolio.integration.SNMessage;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import net.hockeyapp.android.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FbManager {
	
	/**
	 * Request code passed to LoginButton.init in getLoginDialog for the authorize activity.
	 */
	final int AUTHORIZE_ACTIVITY_RESULT_CODE = -1;
	
	/**
	 * Permissions requested by the login button that getLoginDialog builds.
	 */
	String [] permissions = new String [] {"offline_access",
            "publish_stream",
            "user_photos",
            "publish_checkins",
            "photo_upload",
            "user_games_activity",
            "friends_games_activity"};
	
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	
	/**
	 * Preference keys for the user id and the server-binding flag, read in loadPreferences and
	 * written by storePreferences and setIdMapped.
	 */
	private static final String FACEBOOK_USER_ID = "user_id";
	private static final String FACEBOOK_ID_MAPPED = "id_mapped";
	
	private SharedPreferences preferences;
	private LoginButton loginButton = null;	
	private Context ctx = null;	

	/**
	 * Dialog built when a login is needed; each auth callback dismisses it and sets it back to
	 * null.
	 */
	private Dialog loginDialog = null;
	/**
	 * A value of 0 means the id is unknown, and only then does checkPreferences query me.
	 */
	private long user_id = 0;
	private boolean isIdMapped = false;	
	
	/**
	 * Kept across the login round trip so postMessage can send it after authorization succeeds.
	 */
	private FacebookMessage lastMessage = null;
	
	/**
	 * Only one of these two listeners is registered at a time, so login runs just the action that
	 * started it.
	 */
	private FbAPIsAuthListener postListener = new FbAPIsAuthListener();
	private FbAuthOpenUrlListener blogListener = new FbAuthOpenUrlListener();
	
	private static String FacebookGroupID = "212323195516618";
	
	private static final String RESPONSE_ID = "id";
	
	public FbManager()
	{
		// Needs the current activity to be set; preferences are loaded before any request so
		// checkPreferences sees the stored user_id.
		ctx = MtTycoonActivity.current;
		
		preferences = ctx.getSharedPreferences("sn_integration", Context.MODE_PRIVATE);		
		loadPreferences();
		
		// Replaces the shared Facebook objects in Utility; the restore comes after so that the new
		// instance receives the saved session.
		Utility.mFacebook = new Facebook(APP_ID);
		Utility.mAsyncRunner = new AsyncFacebookRunner(Utility.mFacebook);	
		SessionStore.restore(Utility.mFacebook, ctx);
	}
	
	/**
	 * Finishes a post that waited for login: it closes the dialog, sends lastMessage and marks the
	 * player as bound.
	 */
	public class FbAPIsAuthListener implements AuthListener {
        public void onAuthSucceed() {
        	if(loginDialog!=null)
        	{
        		loginDialog.dismiss();
        		loginDialog = null;
        	}
        	
        	postMessage();
        	updatePlayerState(true);
        }

        public void onAuthFail(String error) {
        	if(loginDialog!=null)
        	{
        		loginDialog.dismiss();
        		loginDialog = null;
        	}
        	
        	Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
        }
    }
	
	/**
	 * Finishes showGroupDialog after login by opening the group page instead of posting.
	 */
	public class FbAuthOpenUrlListener implements AuthListener {
        public void onAuthSucceed() {
        	if(loginDialog!=null)
        	{
        		loginDialog.dismiss();
        		loginDialog = null;
        	}
            
        	showGroupDlg();
        }

        public void onAuthFail(String error) {
        	if(loginDialog!=null)
        	{
        		loginDialog.dismiss();
        		loginDialog = null;
        	}
        	
        	Toast.makeText(ctx, error, Toast.LENGTH_SHORT).show();
        }
    }
	
	public void post(FacebookMessage msg) 
	{
		// Swapping the listeners makes a login started here end in a post rather than the group
		// page.
		SessionEvents.addAuthListener(postListener);
		SessionEvents.removeAuthListener(blogListener);
		
		lastMessage = msg;
		
		if (!Utility.mFacebook.isSessionValid()) {
			loginDialog = getLoginDialog();
			
			// The click starts authorization; the outcome comes back through postListener, not
			// through this method.
			loginButton.performClick();
		} 
		else
			postMessage();
	}
	
	public void showGroupDialog()
	{
		// Mirror of post: a login started here ends in showGroupDlg.
		SessionEvents.removeAuthListener(postListener);
		SessionEvents.addAuthListener(blogListener);
		
		if (!Utility.mFacebook.isSessionValid()) {
			loginDialog = getLoginDialog();
			
			loginButton.performClick();
		} 
		else
			showGroupDlg();
	}
	
	/**
	 * The tablet URL is used only when the screen size bits equal XLARGE; a LARGE screen still
	 * gets the mobile URL.
	 */
	private void showGroupDlg()
	{
		String fbGroupUrl = i18n.getString(R.string.facebook_group_mobile_url);
		
		Configuration configuration = MtTycoonActivity.current.getResources().getConfiguration();
        int screenLayout = configuration.screenLayout;
		
        // Only extra-large screens get the tablet page
        if ((screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE) 
		    fbGroupUrl = i18n.getString(R.string.facebook_group_tablet_url);
        
        FbDialog dlg = new FbDialog(ctx, fbGroupUrl, new FbDialogListener());
        dlg.show();
	}
	
	/**
	 * Only logs the dialog outcome, including success, through the error log.
	 */
	private class FbDialogListener implements  DialogListener
	{		
		@Override
		public void onFacebookError(FacebookError e) {
			MtLog.e(e.toString());
		}
		
		@Override
		public void onError(DialogError e) {
			MtLog.e(e.toString());
		}
		
		@Override
		public void onComplete(Bundle values) {
			MtLog.e(values.toString());
		}
		
		@Override
		public void onCancel() {
			MtLog.e("FB Cancel");
		}			
	}
	
	/**
	 * Does nothing once user_id is non-zero. Otherwise it queries me, saves the id, and if the id
	 * is not yet mapped, binds it on the server 200 ms later through snHandler. Request errors are
	 * ignored and leave user_id at 0, so the next postMessage queries again.
	 */
	private void checkPreferences()
	{
		if(user_id == 0)
		{
			Utility.mAsyncRunner.request("me", new RequestListener() {
			    @Override
			    public void onIOException(IOException e, Object state) {				
				    
			    }
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					
				}
				
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
						
				}				

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					
				}

				@Override
				public void onComplete(String response, Object state) {
					try 
					{
						JSONObject jsonObject = new JSONObject(response);
						// The id is stored only when the response contains it.
						if (jsonObject.has(RESPONSE_ID)) 
						{
							user_id = jsonObject.getLong(RESPONSE_ID);
							storePreferences();
						}						

						if(!isIdMapped())
						{
							MtTycoonActivity.current.snHandler.postDelayed(new Runnable() {
								@Override
								public void run() {					
									MtApplication.getInstance().serverConnector.bindSocial("fb", String.valueOf(user_id), new ResponseCallback()
									{
										@Override
										public void run(String response, boolean isSuccess) 
										{
											// Saves the server's success flag. When it is false,
											// no new bind is attempted while user_id is non-zero,
											// because checkPreferences then skips the query.
											setIdMapped(isSuccess);
										}
									});								
								}
							}, 200);	
						}
					} 
					catch (JSONException e) 
					{
						MtLog.ex(e);
					}
				}
			});
		}
	}
	
	/**
	 * commit writes synchronously before returning.
	 */
	private void storePreferences()
	{
		Editor editor = preferences.edit();
		editor.putLong(FACEBOOK_USER_ID, user_id);
		editor.commit();	
	}
	
	/**
	 * Inflates fb_login into a new dialog and keeps its LoginButton for post and showGroupDialog
	 * to click; the dialog itself is not shown here.
	 */
	private Dialog getLoginDialog()
	{
		Dialog dialog=new Dialog(ctx);		
		
		LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.fb_login, (ViewGroup)MtTycoonActivity.current.findViewById(R.id.fblogin_root));
		dialog.setContentView(layout);
		
		loginButton = (LoginButton) dialog.findViewById(R.id.login);	
		loginButton.init(MtTycoonActivity.current, AUTHORIZE_ACTIVITY_RESULT_CODE, Utility.mFacebook, permissions);	
		
		return dialog;
	}
	
	/**
	 * Sends lastMessage's bundle to me/feed as a POST on the async runner, and each callback
	 * reports its outcome as a toast. Returns false in every case, because the result arrives
	 * later.
	 */
	private boolean postToWall(FacebookMessage msg) 
	{		
		try 
		{			
			Bundle parameters =  lastMessage.getBundle();			
			
			Utility.mAsyncRunner.request("me/feed", parameters, "POST", new RequestListener() {
			    
			    @Override
			    public void onIOException(IOException e, Object state) {
			    	showResultToast(e.getLocalizedMessage());				
			    }
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e, Object state) {
					showResultToast(i18n.getString(R.string.sn_facebook_cant_post));					
				}
				
				@Override
				public void onMalformedURLException(MalformedURLException e, Object state) {
					showResultToast(i18n.getString(R.string.sn_facebook_cant_post));					
				}				

				@Override
				public void onFacebookError(FacebookError e, Object state) {
					showResultToast(e.getLocalizedMessage());				
				}

				@Override
				public void onComplete(String response, Object state) {		
					showResultToast(i18n.getString(R.string.sn_posted_to_facebook));					
					MtLog.i(response);
				}
			}, null);
		} 
		catch (Exception ex) 
		{			
		};
		
		return false;
	}
	
	/**
	 * Sends the message bundle as a POST with a null graph path. When the response has object_id,
	 * it tags that object for FacebookGroupID at position 1,1. Any other response, or an
	 * unparsable one, shows the cannot-post toast.
	 */
	private boolean postPicture(FacebookMessage lastMessage) 
	{
		try{
			Bundle parameters =  lastMessage.getBundle();
			
			Utility.mAsyncRunner.request(null, parameters, "POST", new RequestListener() {	
				@Override
				public void onMalformedURLException(MalformedURLException e,Object state) {
					MtLog.ex(e);					
				}
				
				@Override
				public void onIOException(IOException e, Object state) {
					MtLog.ex(e);					
				}
				
				@Override
				public void onFileNotFoundException(FileNotFoundException e,Object state) {
					MtLog.ex(e);					
				}
				
				@Override
				public void onFacebookError(FacebookError e, Object state) {
					MtLog.ex(e);
					showResultToast(i18n.getString(R.string.sn_facebook_cant_post));
				}
				
				@Override
				public void onComplete(String response, Object state) {
					try 
					{
						JSONObject jsonObject = new JSONObject(response);
						if (jsonObject.has("object_id")) 
						{
							// Tag the uploaded photo with the group
							Bundle parameters = new Bundle();
							parameters.putString("to", FacebookGroupID);
							parameters.putString("x", "1");
							parameters.putString("y", "1");									
							
							String objectId = jsonObject.getString("object_id");
							
							String resultJson = "";
							try 
							{	
								// A synchronous call made inside the async callback. A failure is
								// only logged and resultJson stays empty, but the success toast is
								// still shown.
								resultJson = Utility.mFacebook.request(objectId + "/tags", parameters, "POST");
							} 
							catch (Exception ex) 
							{
								MtLog.ex(ex);
							}
						
							showResultToast(i18n.getString(R.string.sn_posted_to_facebook));								
							MtLog.i(resultJson);							
						}
						else
						{
							showResultToast(i18n.getString(R.string.sn_facebook_cant_post));
							MtLog.i(response);
						}
					} 
					catch (Exception e) 
					{
						showResultToast(i18n.getString(R.string.sn_facebook_cant_post));
					}
				}
			}, null);	
		}
		catch(Exception ex)
		{
			MtLog.d("Can't post to facebook " + ex.toString());
		}
		
		return false;
	}
	
	/**
	 * Shows the toast through runOnUiThread because the async runner delivers its callbacks on a
	 * background thread.
	 */
	private void showResultToast(final String msg)
	{
		MtTycoonActivity.current.runOnUiThread(new Runnable() {			
			@Override
			public void run() {
				Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Feed and UsedPromo post to the wall, Photo uploads a picture, and any other action posts
	 * nothing. checkPreferences runs even when lastMessage is null.
	 */
	private void postMessage() 
	{
		if(lastMessage!=null)
		{
			SNMessage.Action action = lastMessage.getAction();
			switch (action) 
			{				
				case Feed:
				case UsedPromo:
				{
					postToWall(lastMessage);
				}break;
	
				case Photo:
				{
					postPicture(lastMessage);
				}break;				
	
				default:
					break;
			}
		}
		
		checkPreferences();
	}
	
	private void loadPreferences()
	{
		// Defaults of 0 and false make a fresh install fetch the id and bind it on the first post.
		user_id = preferences.getLong(FACEBOOK_USER_ID, 0);	
		isIdMapped = preferences.getBoolean(FACEBOOK_ID_MAPPED, false);
	}

	public boolean isIdMapped() {
		return isIdMapped;
	}

	/**
	 * Updates the field and saves it synchronously, so the flag survives a restart.
	 */
	public void setIdMapped(boolean isIdMapped) 
	{
		this.isIdMapped = isIdMapped;
		
		Editor editor = preferences.edit();
		editor.putBoolean(FACEBOOK_ID_MAPPED, isIdMapped);
		editor.commit();
	}	
	
	/**
	 * Runs updateFacebookBinded from the timer's onFinish callback instead of directly inside the
	 * auth callback; onTick does nothing.
	 */
	private void updatePlayerState(final boolean value)
	{
    	MtCountDownTimer timer = new MtCountDownTimer(1, 1)
    	{
    		@Override
    		public void onTick(long delta) 
    		{
    		}
    		
            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {   
                  MtApplication App = MtApplication.getInstance();
        		  App.player.integration.updateFacebookBinded(value);
            }
    	};
    	
        timer.start();	
	}
}
