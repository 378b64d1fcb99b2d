/*
 * Polls the version endpoint and applies its answer. start runs check at once and again from each
 * timer tick; check asks ServerConnector.checkVersion only when the player says a check is due;
 * onCheckComplete parses the reply inside a Runnable handed to MtApplication.post. A "version"
 * field that differs from the running version pushes newVersionAvailable, and a true
 * "leprikon_enabled" rearms the player's booster.
 */
package com.elravo.enchantedrealm.server;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.util.MtLog;

import org.json.JSONObject;

public class VersionChecker {
    
	private static final String VERSION = "version";
	
	private static final String LEPRIKON_ENABLED = "leprikon_enabled";
	
    private MtCountDownTimer timer;

    /**
     * Only a non-null response is handled, and the success flag is not consulted; parse errors are
     * logged rather than thrown.
     */
    private ResponseCallback onCheckComplete = new ResponseCallback() {

        @Override
        public void run(final String response, boolean success) {
            if(response != null) {
            	MtApplication.post(new Runnable() {
                    @Override
                    public void run() {
	                    try {
	                        JSONObject struct = new JSONObject(response);
	                        String version = null;
	                        
	                        if(struct.has(VERSION)) {
	                            version = struct.getString(VERSION);
	                        }
	                        
	                        if(version != null) {
	                            // The check time is recorded only when the reply carries
	                            // "version", so a reply without it leaves the last check time
	                            // unchanged.
	                            MtApplication.getInstance().player.setVersionCheckTime(System.currentTimeMillis());
	                            // Any difference counts, not only a newer version: after trimming,
	                            // server "1.3 " equals local "1.3" and triggers nothing, while
	                            // "1.2" against local "1.3" still pushes the event.
	                            if (!version.trim().equals(MtApplication.getVersion())) {
	                                Trigger.push(TriggerEvent.type.newVersionAvailable);
	                            }
	                        }
	                        
	                        boolean leprikonEnabled = false;
	                        
	                        // Has its own try block, so a non-boolean "leprikon_enabled" is logged
	                        // without undoing the version handling done above.
	                        try {
	                           
	                        	if(struct.has(LEPRIKON_ENABLED)) {
	                        		leprikonEnabled = struct.getBoolean(LEPRIKON_ENABLED);
	                            }
	                           
		                        if (leprikonEnabled) {
	                            	
		                        	MtApplication.post(new Runnable() {
										
										@Override
										public void run() {
											MtApplication.getInstance().player.boosts.rearmBooster();
										}
									});
		                        	
		                        }
	                        } catch (Exception ex) {
	                        	MtLog.e(ex.toString());
	                        }
	                        
	                    } catch(Exception ex) {
	                    	MtLog.e(ex.toString());
	                    }
                    }
                });
            }
        }
    };

    public void start() {
        // Long.MAX_VALUE as the first argument and an empty onFinish leave onTick as the only
        // work; the second argument is 15 * 60 * 1000 = 900000 ms, fifteen minutes, and each tick
        // runs check.
        timer = new MtCountDownTimer(Long.MAX_VALUE, 15 * 60 * 1000) {
            @Override
            public void onTick(long delta) {
                check();
            }

            @Override
            public void onFinish(long overshootTicks, long overshootMillisecs) {
            }
        };
        timer.start();
        // Also called directly, so one check happens when start is called without waiting for a
        // tick.
        check();
    }

    /**
     * The server is contacted only while player.isVersionCheckNeeded() is true, and the reply goes
     * to onCheckComplete.
     */
    protected void check() {
        MtApplication App = MtApplication.getInstance();
        if (App.player.isVersionCheckNeeded()) {
            App.serverConnector.checkVersion(onCheckComplete);
        }
    }
}
