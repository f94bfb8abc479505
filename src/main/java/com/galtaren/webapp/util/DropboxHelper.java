/*
 * Wraps a Dropbox client built from a fixed app key pair. authenticate starts the OAuth2 flow from
 * an activity; authenticated reports whether that flow succeeded, and deauthenticate unlinks the
 * session.
 */
package com.galtaren.webapp.util;

import android.app.Activity;
import android.util.Log;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AppKeyPair;

public class DropboxHelper {

		final static private String APP_KEY = "YOUR_DROPBOX_APP_KEY";
	    final static private String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

	    private DropboxAPI<AndroidAuthSession> mDBApi;
	    
	    public DropboxHelper() {
	    	AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
	        AndroidAuthSession session = new AndroidAuthSession(appKeys);
	        mDBApi = new DropboxAPI<AndroidAuthSession>(session);
	    }
		
	    public void authenticate(Activity activity) {
	    	mDBApi.getSession().startOAuth2Authentication(activity);
	    }
	    
		public boolean authenticated() {
			return mDBApi.getSession().authenticationSuccessful();
		}
	    
		public void deauthenticate(Activity activity) {
			mDBApi.getSession().unlink();
		}
		
	    /**
	     * Call after the activity returns from the flow: finishAuthentication throws
	     * IllegalStateException when it did not complete, which is logged and gives null.
	     */
	    public String getToken() {
	    	String token = null;
	    	try {
	            mDBApi.getSession().finishAuthentication();
	            token = mDBApi.getSession().getOAuth2AccessToken();
	    	} catch (IllegalStateException e) {
	            Log.i("DbAuthLog", "Error authenticating", e);
	        }
	    	return token;
	    }
}
