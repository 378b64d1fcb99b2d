/*
 * Contract for a source that delivers friends through a callback.
 */
package com.privolio.integration;

public interface FriendsManager {
  
    public void getFriends(final SNIntegrator.GetFriendsCallback callback) ;

    
}
