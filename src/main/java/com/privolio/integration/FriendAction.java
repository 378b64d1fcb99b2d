/*
 * Holds the invite state shown for a friend, and derives from it a localized button label and
 * whether the button is active.
 */
package com.privolio.integration;

import com.elravo.enchantedrealm.util.i18n;

import net.hockeyapp.android.R;

public class FriendAction {
    
    public String name;
    public String url;
    public boolean active;
    public Status status = Status.NotInvited;

    /**
     * Only Invited makes the action inactive; status must be non-null, since a switch on a null
     * enum throws.
     */
    private void init() {

        switch (status) {
            case NotInvited:
                active = true;
                name = i18n.getString(R.string.friends_status_notinvited);
                break;
            case Invited:
                active = false;
                name = i18n.getString(R.string.friends_status_invited);
                break;
            case Friend:
                active = true;
                name = i18n.getString(R.string.friends_status_friend);                
                break;
        }

    }
    
    public FriendAction(Status _status, String _url) {
        status = _status;
        url = _url;
        // init must come after the assignments, because it reads status.
        init();
    }
    
    public enum Status {
        NotInvited,
        Invited,
        Friend
    }
}
