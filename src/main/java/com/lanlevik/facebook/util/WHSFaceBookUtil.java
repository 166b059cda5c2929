/*
 * Wraps the Facebook Android SDK session for one Activity so the app can log in, log out and post,
 * reporting results through static RavenmarkSOE notify methods. One shared instance holds the
 * current Activity, the content to post and a pendingAction. The public entry points set
 * pendingAction and then handlePendingAction dispatches it. When an action lacks a permission, the
 * action requests it and re-arms pendingAction, so the session callback replays it once the
 * session reports OPENED or OPENED_TOKEN_UPDATED. The Activity must forward its lifecycle events
 * to the facebookUtilOn methods, which drive the UiLifecycleHelper and save and restore
 * pendingAction across recreation.
 */
package com.lanlevik.facebook.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.model.GraphUser;
import com.facebook.widget.FacebookDialog;
import com.facebook.widget.WebDialog;
import com.lanlevik.ravenmarksoe.RavenmarkSOE;
import com.lanlevik.ravenmarksoe_18T.R;

import java.util.Arrays;
import java.util.Date;

public class WHSFaceBookUtil {

    
	
    public static String userName = null;
	public static String userId = null;
	public static Session active_session = null;
	
	

	/**
	 * The single instance, kept static so it outlives a destroyed Activity; sharedInstance creates
	 * it and rebinds it.
	 */
	private static WHSFaceBookUtil fbutil = null;	
	/**
	 * Used for dialogs, runOnUiThread and SDK permission requests, so it must be set before any
	 * method that touches it runs.
	 */
	public  Activity activitySingleton = null;
    		
	public UiLifecycleHelper uiHelper;
	
	public  Bundle sdInstanceState = null;
	/**
	 * Content from the latest facebookStartPublish, kept in fields so a post deferred for
	 * permission can be replayed by handlePendingAction with the same values.
	 */
	public  String title = null;
	public  String imageUrl = null;
	public  String url = null;
	public  String description = null;
	
	
	
	
	
	
	/**
	 * Set in facebookUtilOnCreate; when true and publish permission is held, posting uses the web
	 * feed dialog instead of a direct status request.
	 */
	public  boolean canPresentShareDialog = false;
	
	
	
	
	
	/**
	 * Bundle key under which facebookUtilOnSaveInstanceState stores pendingAction by name and
	 * facebookUtilOnCreate reads it back.
	 */
	public final String PENDING_ACTION_BUNDLE_KEY = "com.lanlevik.ravenmarksoe:PendingAction";
    /**
     * Action to run once the session reaches an opened state; NONE means nothing is waiting.
     */
    public PendingAction pendingAction = PendingAction.NONE;
    
    protected enum PendingAction {
	        NONE,
	        LOGIN,
	    	LOGOUT,
	        POST_STATUS_UPDATE,
	        
	    }
	
    
    
    
  
    /**
     * Runs on the UI thread. Without the "email" permission it requests that permission and
     * re-arms LOGIN so the login resumes after the grant. With the permission it fetches the user
     * through an async /me request and reports the result.
     */
    private void facebookLoginRequest(){
    	 
    	activitySingleton.runOnUiThread(new Runnable() {
    	    public void run() {


           if (!hasEmailPermission()) {
        	   
        	   Log.e("FACEBOOK", "Get email permissions");
        	   Session.getActiveSession().requestNewReadPermissions(new Session.NewPermissionsRequest(activitySingleton,  "email"));
               
        	   // handlePendingAction cleared pendingAction before calling here, so this line is
        	   // what lets the token-update callback resume the login.
        	   pendingAction = PendingAction.LOGIN;
               return;
           }
           else
           {
           // Perform Me request with user details.
           Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
               // callback after Graph API response with user object
               @Override
               public void onCompleted(GraphUser user, Response response) {
            	 
                   if (user != null) {
                	   
                	   // The expiry is passed as the Date's toString text, not as a number.
                	   RavenmarkSOE.notifyOfFacebookLoginSuccess(user.getId(), user.getName(), Session.getActiveSession().getAccessToken(), Session.getActiveSession().getExpirationDate().toString());
                	   

                   }
                   else
                   {
                	  	

                	  	//Was not able to get the Facebook user
                        
                        activitySingleton.runOnUiThread(new Runnable() {
                        	  public void run() {
                              
                           // The dialog is posted to the UI thread while the failure notice on the
                           // next lines is sent at once, without waiting for the user to dismiss
                           // the alert.
                           new AlertDialog.Builder(activitySingleton)
                                .setTitle(R.string.alert)
                                .setMessage(R.string.facebook_start_session_failure)
                                .setPositiveButton(android.R.string.ok, null)
                                .show();
                        	  }
                        });
                        
                        
                     
                         RavenmarkSOE.notifyOfFacebookLoginFailure();
                	 
                       }	
                   }
               
           }).executeAsync();
           }
	   }});
    }
    
   

    
  
   
    /**
     * Closes the session and clears its token only when a session exists and is still open. The
     * logout notification is sent in every case, including when there is no session.
     */
    private void facebookLogoutRequest(){
    	Session session = Session.getActiveSession();
        if (session != null) {

            if (!session.isClosed()) {
                Session.getActiveSession().closeAndClearTokenInformation();
                
            }
        }	
        
        RavenmarkSOE.notifyOfFacebookLogout();
    }
    
    
    /**
     * Chooses between three paths. Without publish_actions it requests the permission and defers
     * the post. If the share dialog is available it shows a feed dialog. Otherwise it sends a
     * status update request with the same fields.
     */
    private void facebookPostStatusUpdateRequest(final String title, final String imageUrl, final String url, final String description){
    	
    	
    	Log.e("FACEBOOK", "WE HAVE PUBLISH");
    	// The permission request runs on the UI thread, while POST_STATUS_UPDATE is set
    	// immediately. The OPENED_TOKEN_UPDATED callback then replays the post using the stored
    	// title, imageUrl, url and description.
    	if (!hasPublishPermission()) {
    		
    		activitySingleton.runOnUiThread(new Runnable() {
        	    public void run() {
    		//Our session doesn't have permission to publish now. We'll ask for publish permission, and post content once permission is granted.
    		    Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(activitySingleton, "publish_actions"));
    		
    	        }});
    		pendingAction = PendingAction.POST_STATUS_UPDATE;
        } else if (canPresentShareDialog) {
        	Log.e("FACEBOOK", "Creating Share dialog");
        	activitySingleton.runOnUiThread(new Runnable() {
        	    public void run() {	
        	Bundle params = new Bundle();
            params.putString("applicationName", "RAVENMARK: SOE");
            params.putString("name", "RAVENMARK: SOE");
            params.putString("caption", title);
            params.putString("picture", imageUrl);
        	params.putString("description", description);
            params.putString("link", url);
            params.putString("app_id", "YOUR_FACEBOOK_APP_ID");
            final WebDialog.FeedDialogBuilder builder = new WebDialog.FeedDialogBuilder(activitySingleton, Session.getActiveSession(), params);
            // The completion listener ignores both values and error, so the caller is not told
            // whether the feed post was published or cancelled.
            builder.setOnCompleteListener(new WebDialog.OnCompleteListener() {
                @Override
                public void onComplete(Bundle values, FacebookException error) {
                }
            });
            
            builder.build().show();
        	}});
        } else if (hasPublishPermission()) {
        	
        	
        	activitySingleton.runOnUiThread(new Runnable() {
        	    public void run() {	
        	// Fallback: post the content as a status update request
        	Bundle params = new Bundle();
            params.putString("applicationName", "RAVENMARK: SOE");
            params.putString("name", "RAVENMARK: SOE");
            params.putString("caption", title);
            params.putString("picture", imageUrl);
            params.putString("description", description);
            params.putString("link", url);
            
            
            // Formats the status_update string resource with two arguments; the second is the
            // current time as Date.toString text.
            String status_update = activitySingleton.getString(R.string.status_update, "Robin", (new Date().toString()));
            Request request = Request
                .newStatusUpdateRequest(Session.getActiveSession(), status_update, null, null, 
                    new Request.Callback(){
                    @Override
                    public void onCompleted(Response response) {
                    }           
            });
            // The request's parameters are replaced by this whole bundle, so the feed fields are
            // sent together with the status message.
            params.putString("message", status_update);
            request.setParameters(params);
            request.executeAsync();
        	}});
            
             
         
       
        } else {
            pendingAction = PendingAction.POST_STATUS_UPDATE;
        }
    	
    	
    	
    }
    
 
    
        
    
    /**
     * Clearing pendingAction before dispatching means each stored action runs once. Actions that
     * still need a permission set it again themselves.
     */
    private void handlePendingAction() {
        PendingAction previouslyPendingAction = pendingAction;
        // These actions may re-set pendingAction if they are still pending, but we assume they
        // will succeed.
        pendingAction = PendingAction.NONE;

        switch (previouslyPendingAction) {
            case POST_STATUS_UPDATE:
                facebookPostStatusUpdateRequest(title, imageUrl, url, description);
                break;
            case LOGOUT:
            	facebookLogoutRequest();
            	break;
            case LOGIN:

            	facebookLoginRequest();
                break;
            case NONE:
                break;
        }
    }
 
    
    /**
     * Private, so instances come only from sharedInstance.
     */
    private WHSFaceBookUtil(Activity a)
    {
    	super();
    	activitySingleton = a;
    }
    
    
    /**
     * Later calls rebind the one instance to the Activity they pass, so a recreated Activity
     * replaces the destroyed one.
     */
    public static WHSFaceBookUtil sharedInstance(Activity a)
    {
    	
    	if (fbutil == null)
    		fbutil = new WHSFaceBookUtil(a);
    	else
    		fbutil.activitySingleton = a;
    	
    	return fbutil;
    }
    
    
    /**
     * False when there is no active session, so callers can use it without checking for null
     * themselves.
     */
    final boolean hasEmailPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("email"); 
    }
    
    
    private boolean hasPublishPermission() {
        Session session = Session.getActiveSession();
        return session != null && session.getPermissions().contains("publish_actions");
    }
    
    /**
     * The error branch runs only when an action is pending and the exception is one of the listed
     * types. It shows the exception message, or a general text when the message is null. It
     * reports login failure only for a pending LOGIN and then clears the action. Without such an
     * error, an opened session replays the pending action.
     */
    final void onSessionStateChange(Session session, SessionState state, final Exception exception) {
        if (pendingAction != PendingAction.NONE && 
                (exception instanceof FacebookException ||
                exception instanceof FacebookOperationCanceledException ||
                exception instanceof FacebookAuthorizationException ||
                exception instanceof UnsupportedOperationException)) {
        	
        	
        	Log.e("FACEBOOK", "Facebook Error on SessionStateChange");
            if (exception.getMessage() != null)
            {
            	
            	activitySingleton.runOnUiThread(new Runnable() {
              	  public void run() {
                 
            	
             	
            	new AlertDialog.Builder(activitySingleton)
                .setTitle(R.string.alert)
                .setMessage(exception.getMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
            	
          	  }
            	
            	});
            	
            }
            else
            {
            
            	activitySingleton.runOnUiThread(new Runnable() {
                	  public void run() {
                     
            	
             	
            	new AlertDialog.Builder(activitySingleton)
                .setTitle(R.string.alert)
                .setMessage( R.string.facebook_general_issue)
                .setPositiveButton(android.R.string.ok, null)
                .show();
            	
            	
          	  }
            	
            	});
            
            }
            
            if (pendingAction == PendingAction.LOGIN)
            	RavenmarkSOE.notifyOfFacebookLoginFailure();
            
            
            
            pendingAction = PendingAction.NONE;
        } else if (state == SessionState.OPENED_TOKEN_UPDATED) {
            // OPENED_TOKEN_UPDATED is the state that follows a granted permission request, so
            // deferred login and post actions resume here.
            handlePendingAction();
        }
        else if (state == SessionState.OPENED) {
            handlePendingAction();
        }
    }

    
    
 
    public boolean facebookIsLoggedIn()
    {
    	
    return Session.getActiveSession() != null && Session.getActiveSession().isOpened();
    }
    	
    
    /**
     * LOGIN is set before the session opens, so the OPENED callback routes through
     * handlePendingAction into facebookLoginRequest.
     */
    public void facebookStartLogin()
    {
    	
    	pendingAction = PendingAction.LOGIN;
    	
    	activitySingleton.runOnUiThread(new Runnable() {
  	    public void run() {
    	
    	Session session = Session.getActiveSession();

        // openForRead is used only on a session that is neither opened nor closed; otherwise a new
        // active session is opened, allowing the login UI.
        if (!session.isOpened() && !session.isClosed()) {
        	
            // A session that has never been opened is opened for read with public_profile and
            // email. This usually lets facebookLoginRequest skip the extra email permission step.
            session.openForRead(new Session.OpenRequest(activitySingleton)
            	.setPermissions(Arrays.asList("public_profile", "email"))
            
                .setCallback(callback));
            
        } else {
            // A session that is already opened or closed is replaced by a new active session, and
            // passing true allows the login UI to appear.
            Session.openActiveSession(activitySingleton, true, callback);
        }
        
    	}});
    }
    
    
    
    
    /**
     * Logout needs no session callback, so the action is dispatched at once through the same
     * pending mechanism.
     */
    public void facebookStartLogout()
    {
    	
    	pendingAction = PendingAction.LOGOUT;
    	handlePendingAction();
    	
    }

    
    
 

/**
 * The content is stored even when there is no active session. In that case nothing is posted and
 * pendingAction is left unchanged.
 */
public void facebookStartPublish(String t, String iurl, String u, String d)
{
	
	title = t;
	imageUrl = iurl;
	url = u;
	description = d;
	Session session = Session.getActiveSession();

    if (session != null) {
    	pendingAction = PendingAction.POST_STATUS_UPDATE;
	  	handlePendingAction(); 
	}
    
	return;
}
	

/**
 * Shared by UiLifecycleHelper and both session-opening calls; it forwards every state change to
 * onSessionStateChange on the UI thread.
 */
public Session.StatusCallback callback = new Session.StatusCallback() {
	@Override
    public void call(final Session session, final SessionState state, final Exception exception) {
		
		try{
			
			
			
			activitySingleton.runOnUiThread(new Runnable() {
	        	  public void run() {
	              
           
	        	  onSessionStateChange(session, state, exception);
	        	  }
	        	  });
			
			
			
			
			
		}
			catch (Exception e) {
				// The catch handles an exception thrown while posting the Runnable. Errors raised
				// later inside onSessionStateChange happen on the UI thread, outside this try.
				Log.e("FACEBOOK", "Facebook Error on session update");
				
				
				 activitySingleton.runOnUiThread(new Runnable() {
			        	  public void run() {
			             
			        
		         if (exception != null)
		         {
		         if (exception.getMessage() != null)
		         {
		         new AlertDialog.Builder(activitySingleton)
		           .setTitle(R.string.alert)
		           .setMessage(exception.getMessage())
		           .setPositiveButton(android.R.string.ok, null)
		           .show();
		         }
		         else
		         {
		        	 new AlertDialog.Builder(activitySingleton)
				      .setTitle(R.string.alert)
				      .setMessage(R.string.facebook_general_issue)
				      .setPositiveButton(android.R.string.ok, null)
				      .show();
		         }
		         }
		         else
		         {
		           new AlertDialog.Builder(activitySingleton)
				      .setTitle(R.string.alert)
				      .setMessage(R.string.facebook_general_issue)
				      .setPositiveButton(android.R.string.ok, null)
				      .show();
		         }
		        
		         // Sent from inside the posted Runnable, after the alert is shown, whatever action
		         // was pending.
		         RavenmarkSOE.notifyOfFacebookLoginFailure();
		         
			        	  }
		
				 });
			
	         
			}
    
		}};
		
		
	/**
	 * Passed to uiHelper.onActivityResult; both handlers ignore their results.
	 */
	public FacebookDialog.Callback dialogCallback = new FacebookDialog.Callback() {
	        @Override
	        public void onError(FacebookDialog.PendingCall pendingCall, Exception error, Bundle data) {
	        }

	        @Override
	        public void onComplete(FacebookDialog.PendingCall pendingCall, Bundle data) {
	        }

	        
	    };
		
	
	public void facebookUtilOnCreate(Bundle instanceState)
	{
		
		
		// Creating the helper with callback routes the SDK's session changes into
		// onSessionStateChange; this must run before the other lifecycle methods, which skip a
		// null helper.
		this.uiHelper =	new UiLifecycleHelper(activitySingleton, callback);
		if (uiHelper != null)
		{
		uiHelper.onCreate(instanceState);
		}
		
		if (instanceState != null)
		{
		    
		    // Restores the action saved before recreation. The stored string must be one of the
		    // enum names, because valueOf rejects anything else.
		    pendingAction = PendingAction.valueOf(instanceState.getString(PENDING_ACTION_BUNDLE_KEY));
        
        
        
		}
        
		// Recomputed on every create, so after recreation it reflects the new Activity.
		canPresentShareDialog = FacebookDialog.canPresentShareDialog(activitySingleton,
                FacebookDialog.ShareDialogFeature.SHARE_DIALOG);
		
		
	}
	
	
	public void facebookUtilOnDestroy()
	{
		
		if (uiHelper != null)
		{
		uiHelper.onDestroy();
		}
	}
	
	
	public void facebookUtilOnResume()
	{
		
		 Session session = Session.getActiveSession();
		   	 // On resume, an opened or closed session is reported again with a null exception, so
		   	 // the error branch is skipped and a pending action on an opened session is replayed.
		   	 if (session != null &&
			         (session.isOpened() || session.isClosed()) ) {
			     onSessionStateChange(session, session.getState(), null);
			 }
		   	 if (uiHelper != null)
				{
		   	uiHelper.onResume();
				}
	}
	
	
	public void facebookUtilOnPause()
	{
		if (uiHelper != null)
		{
		uiHelper.onPause();
		}
	}
	
	
	public void facebookUtilOnActivityResult(int requestCode, int resultCode, Intent data)
	{
		if (uiHelper != null)
		{
		// Lets the SDK complete login and permission flows started from this Activity; share
		// dialog results go to dialogCallback.
		uiHelper.onActivityResult(requestCode, resultCode, data, dialogCallback);
		}
	}
	
	
	public void facebookUtilOnSaveInstanceState(Bundle outState)
	{
		
		if (uiHelper != null)
		{
		uiHelper.onSaveInstanceState(outState);
		}
		
		// Saved by name after the helper's own state, so facebookUtilOnCreate can restore it with
		// valueOf.
		outState.putString(PENDING_ACTION_BUNDLE_KEY, pendingAction.name());
		
		
		
	}
	
	
	
	
	
}
