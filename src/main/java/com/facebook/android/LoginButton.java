/*
 * Makes an image button the Facebook sign-in control. init stores the activity, request code,
 * client and permissions, and a click calls authorize with them. The dialog listener saves the
 * session through SessionStore, switches to the logout image and tells the SessionEvents
 * listeners; errors and cancels reach them as localized messages. init must run before the first
 * click, since it sets the click listener and fills the fields.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.util.i18n;

/**
 * The Facebook sign-in button of the fb_login layout. A click signs in with the permissions given
 * to init; the result goes to the SessionEvents listeners and a new session is saved.
 */
public class LoginButton extends ImageButton {

    private Activity mActivity;
    private int mActivityCode;
    private Facebook mFb;
    private String[] mPermissions;

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(final Activity activity, final int activityCode, final Facebook fb, final String[] permissions) {
        mActivity = activity;
        mActivityCode = activityCode;
        mFb = fb;
        mPermissions = permissions;

        // The image shows the session state as it was at init; after that, only a successful
        // sign-in changes it.
        setImageResource(fb.isSessionValid() ? R.drawable.logout_button : R.drawable.login_button);
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivityCode is passed to authorize as the request code for the sign-in
                // activity.
                mFb.authorize(mActivity, mPermissions, mActivityCode, new LoginDialogListener());
            }
        });
    }

    private final class LoginDialogListener implements Facebook.DialogListener {
        @Override
        public void onComplete(Bundle values) {
            // The token is saved before the listeners hear of the success, so a listener can read
            // it back through SessionStore.
            SessionStore.save(mFb, getContext());
            setImageResource(R.drawable.logout_button);
            SessionEvents.onLoginSuccess();
        }

        @Override
        public void onFacebookError(FacebookError error) {
            // Only a fixed localized text reaches the listeners; the details of the error objects
            // are dropped.
            SessionEvents.onLoginError(i18n.getString(R.string.facebook_error_auth_failed));
        }

        @Override
        public void onError(DialogError error) {
            SessionEvents.onLoginError(i18n.getString(R.string.facebook_error_text));
        }

        @Override
        public void onCancel() {
            SessionEvents.onLoginError(i18n.getString(R.string.facebook_action_canceled_text));
        }
    }
}
