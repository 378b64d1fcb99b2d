// Stand-in for the Twitter web service (OAuth sign-in, statuses/update, friendships/create); the
// Twitter library the game used is unknown and the service is not reachable here. Signing in
// gives a local stand-in user's token at once, and requests are answered here as the service
// would answer them, without network: a status is kept unless it is empty, too long or a
// duplicate of one already posted.
package com.twitter.api;

import java.util.ArrayList;
import java.util.List;

public class TwitterService {

    public static class ServiceException extends Exception {
        private static final long serialVersionUID = 1L;
        public final int code;

        public ServiceException(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    public static final int INVALID_TOKEN = 89;
    public static final int STATUS_TOO_LONG = 186;
    public static final int DUPLICATE_STATUS = 187;

    private static final List<String> statuses = new ArrayList<String>();
    private static final List<String> following = new ArrayList<String>();

    private final String consumerKey;
    private String token;

    public TwitterService(String consumerKey, String consumerSecret) {
        this.consumerKey = consumerKey;
    }

    public void setAccessToken(String token) {
        this.token = token;
    }

    /** Signs the stand-in user in and returns the access token. */
    public String authorize() {
        token = consumerKey + "-" + Long.toHexString(System.nanoTime());
        return token;
    }

    /** Returns the new status id. */
    public long updateStatus(String status) throws ServiceException {
        checkToken();
        synchronized (statuses) {
            if (status == null || status.length() == 0 || status.length() > 140)
                throw new ServiceException(STATUS_TOO_LONG, "Status is over 140 characters.");
            if (statuses.contains(status))
                throw new ServiceException(DUPLICATE_STATUS, "Status is a duplicate.");
            statuses.add(status);
            // The id returned is the count of statuses kept so far (1, 2, ...), not an id the
            // service assigns.
            return statuses.size();
        }
    }

    public void createFriendship(String screenName) throws ServiceException {
        checkToken();
        synchronized (following) {
            if (!following.contains(screenName)) following.add(screenName);
        }
    }

    /**
     * Any non-null token passes here, even one authorize never gave, whereas the service rejects
     * tokens it did not issue.
     */
    private void checkToken() throws ServiceException {
        if (token == null) throw new ServiceException(INVALID_TOKEN, "Invalid or expired token.");
    }
}
