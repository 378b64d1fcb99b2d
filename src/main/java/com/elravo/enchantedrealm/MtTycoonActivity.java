/*
 * Hosts the game's rendering view inside an Android activity and coordinates startup, lifecycle, a
 * debug menu and several integrations around it. onCreate shows a splash dialog, builds the
 * Viewport, billing manager and social handler, and embeds the rendering view. The logProgress
 * calls, posted to the main handler, advance the splash's loading bar until the second rendered
 * frame dismisses it. onResume shows the splash again and, once the application has finished
 * loading (at once, or later through the app_loaded trigger), starts analytics, a one-time rate
 * prompt and server messaging. Game-state changes from the menu and the back key go through
 * MtApplication.post, while dialogs are sent back with runOnUiThread.
 */
package com.elravo.enchantedrealm;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.facebook.android.Utility;
import com.elravo.enchantedrealm.billing.BillingManager;
import com.elravo.enchantedrealm.billing.Consts;
import com.elravo.enchantedrealm.billing.Order;
import com.elravo.enchantedrealm.billing.OrderManager;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.elravo.enchantedrealm.render.Viewport;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.NetworkStateObserver;
import com.elravo.enchantedrealm.util.SocialUtils;
import com.elravo.enchantedrealm.util.i18n;
import com.google.android.apps.analytics.easytracking.EasyTracker;
import com.privolio.integration.Analytics;
import com.privolio.integration.BlogDialog;
import com.privolio.integration.CPIManager;
import com.privolio.integration.RadiumClient;
import com.privolio.integration.SNIntegrator;
import com.privolio.integration.SNMessage;
import com.privolio.ui.models.BankCategoriesModel;
import com.privolio.ui.models.ExitConfirmationWindowModel;
import com.privolio.ui.windows.BankCategoriesWindow;
import com.privolio.ui.windows.ConfirmationWindow;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.hockeyapp.android.CheckUpdateTask;
import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.UpdateActivity;

public class MtTycoonActivity extends AndroidApplication {
	
	/**
	 * Non-null only while a splash is up; removeSplashScreen clears it inside its posted runnable,
	 * and showSplashScreen builds a new dialog only after that has happened.
	 */
	public Dialog mSplashDialog = null;
	protected ProgressBar mLoadingBar = null;
	/**
	 * Last determinate value reached through logProgress(int); logProgress(float) uses it as the
	 * base and fills the rest of the bar from there.
	 */
	protected int loadingProgress;
	/**
	 * Id given to the rendering view when it is added to the layout.
	 */
	public static final int TYCOON = 1000;
	/**
	 * Static reference to the most recently created activity, set in onCreate and read through
	 * getCurrent by code that has no context of its own.
	 */
	public static MtTycoonActivity current;
	public static PendingIntent RESTART_INTENT = null;
	/**
	 * Shared by the reboot and wipe dialogs; each negative button dismisses whichever of the two
	 * was created last.
	 */
	Dialog wipeDialog = null;
	public Viewport viewport;
	public Analytics analytics;
	public BillingManager billing;
	public Handler purchaseHandler;
	public SocialNetworksHandler snHandler;
	public static MtTycoonActivity getCurrent()
	{
		return current;
	}
	
	/**
	 * Builds the dialog only once per splash. While the application is loading it shows a
	 * determinate bar with a maximum of 120; otherwise it shows the indeterminate indicator. If
	 * the billing requestSent flag is set, it also shows the bank-resume notice and clears the
	 * flag so the notice appears a single time.
	 */
	public void showSplashScreen()
	{
		if (mSplashDialog == null)
		{
			mSplashDialog = new Dialog(this, R.style.SplashScreen);
			mSplashDialog.setContentView(R.layout.splashscreen);
			mSplashDialog.setCancelable(false);
			if (MtApplication.getInstance().isLoading)
			{
				mLoadingBar = (ProgressBar)mSplashDialog.findViewById(R.id.loadProgress);
				mSplashDialog.findViewById(R.id.progressInf).setVisibility(View.GONE);
				// The integer steps shown add up to 25 before the app finishes loading: 10 in
				// onCreate, then 5 in onCreate, then 5 and 5 in onResume. That leaves 95 of the
				// 120 for logProgress(float) to fill.
				mLoadingBar.setMax(120);
			}
			else
			{
				mSplashDialog.findViewById(R.id.loadProgress).setVisibility(View.GONE);
				mSplashDialog.findViewById(R.id.progressInf).setVisibility(View.VISIBLE);
				if (MtApplication.getInstance().billing.requestSent)
				{
					MtApplication.getInstance().billing.requestSent = false;
					mSplashDialog.findViewById(R.id.resuming_from_bank).setVisibility(View.VISIBLE);
				}
			}
			mSplashDialog.show();
			MtLog.i("ACTIVITY ShowSplash");
			
			// dismiss the splash once the second frame has been rendered
			final TriggerListner firstFrameRendered = new TriggerListner()
			{
				int frames = 0;
				@Override
				public void handleEvent(TriggerEvent.type type, TriggerEvent e)
				{
					frames++;
					if (frames > 1)
					{
						removeSplashScreen();
						Trigger.detach(TriggerEvent.type.frameRendered, this);
					}
				}
				
			};
			Trigger.attach(TriggerEvent.type.frameRendered, firstFrameRendered);
		}
	}
	
	public void logProgress()
	{
		logProgress(5);
	}
	/**
	 * Adds a fixed number of steps to the bar. The bar is only touched inside the posted runnable,
	 * and Thread.yield lets the main thread run it sooner. Exceptions are swallowed, for example
	 * when removeSplashScreen has already nulled mLoadingBar before the runnable runs.
	 */
	public void logProgress(final int steps)
	{
		if (mSplashDialog != null && mLoadingBar != null)
		{
			MtApplication.getInstance().handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						mLoadingBar.setProgress(mLoadingBar.getProgress() + steps);
						loadingProgress = mLoadingBar.getProgress();
						MtLog.e("loading  progress " + loadingProgress);
					} catch (Exception e) {}
				}
			});
			Thread.yield();
		}
	}			

	/**
	 * Sets the bar to a fraction of the range left above loadingProgress. For example, with base
	 * 25, max 120 and progress 0.5, pr = (int)(0.5*95) = 47 and the bar shows 72. The base is not
	 * updated, so each call sets an absolute position within the remaining span rather than adding
	 * to the last one.
	 */
	public void logProgress(final float progress)
	{
		if (mSplashDialog != null && mLoadingBar != null)
		{
			MtApplication.getInstance().handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						int pr = (int) (progress * (mLoadingBar.getMax() - loadingProgress));
						MtLog.e("loading  progress " +( loadingProgress + pr) + " pr " + pr +" " + progress);
						mLoadingBar.setProgress(loadingProgress + pr);
					} catch (Exception e) {}
				}
			});
			Thread.yield();
		}
	}
	
	/**
	 * Dismisses the splash on the main thread. Both fields are nulled after the try block, so they
	 * are cleared even if dismiss throws, and a later showSplashScreen can build a fresh dialog.
	 */
	protected void removeSplashScreen()
	{
		if (mSplashDialog != null)
		{
			MtApplication.getInstance().handler.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						mSplashDialog.dismiss();
						if (mLoadingBar != null)
						{
							MtLog.i("LOADING got total progress: " + mLoadingBar.getProgress() + " / " + mLoadingBar.getMax());
						}
					} catch (Exception e) {}
					mLoadingBar = null;
					mSplashDialog = null;
				}
   		  	});
		}
	}

	/** Called when the activity is first created. */
    public void onCreate(Bundle savedInstanceState)
    {
    	// Set before super.onCreate so that code run during initialization can already reach the
    	// activity through getCurrent.
    	current = this;
    	super.onCreate(savedInstanceState);
    	MtLog.i("Activity OnCreate");
    	// Shown first so the splash covers the rest of the setup below.
    	showSplashScreen();
    	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);       
 
    	purchaseHandler = new Handler();
    	billing = new BillingManager(this, purchaseHandler);
    	snHandler = new SocialNetworksHandler();
    	// Wraps a copy of the launching intent, keeping its flags, so the activity can be started
    	// again the way it was launched.
    	RESTART_INTENT = PendingIntent.getActivity(getBaseContext(), 0, new Intent(
    	getIntent()), getIntent().getFlags());
    	
    	setContentView(R.layout.tycoon);
    	RelativeLayout root = (RelativeLayout) this.findViewById(R.id.view_root);
    	
        // No depth or stencil buffer, the accelerometer and compass are off, GL20 is disabled, and
        // the wakelock keeps the screen on while the view runs.
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.depth = 0;
        config.stencil = 0;
        config.useAccelerometer = false;
        config.useCompass = false;
        config.useGL20 = false;
        config.useWakelock = true;
    	viewport = new Viewport(this);
    	logProgress(10);
    	
    	// The rendering view draws the Viewport. Index 0 places it beneath every other child of
    	// view_root, so layout widgets draw on top of the game.
    	View v = initializeForView(viewport, config);
    	v.setId(TYCOON);
        Gdx.input.setInputProcessor(new InputMultiplexer());
        root.addView(v, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));

        UpdateActivity.iconDrawableId = R.drawable.icon;

        analytics = new Analytics(this);

        SOMADLTracking(this);
		
		logProgress();
		
    	// Called directly with a null intent, so this receiver logic runs on every activity
    	// creation.
    	new BootReceiver().onReceive(this, null);
    	EasyTracker.getTracker().setContext(this);
    	RadiumClient.getClientInstance(getApplicationContext());
    	// Created here, so showProgress and hideProgress rely on onCreate having run first.
    	mSpinner = new ProgressDialog(this);
		mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mSpinner.setMessage(i18n.getString(R.string.facebook_dialog_loading_text));
    }
    /**
     * Releases the shared client instance and the billing manager once the activity is gone.
     */
    protected void onDestroy()
    {
    	super.onDestroy();
		RadiumClient.getClientInstance(getApplicationContext()).release();
		billing.onDestroy();
    }
      
    protected void onStart() {
      super.onStart();
      EasyTracker.getTracker().trackActivityStart(this);
    }
    
    /**
     * Billing is paused on stop but resumed in onResume, so the two calls do not follow the same
     * lifecycle pair.
     */
    protected void onStop() {
      super.onStop();
      EasyTracker.getTracker().trackActivityStop(this);
      billing.onPause();
    }
    
    /**
     * Every activity result is forwarded to the Facebook authorize callback, whatever its request
     * code.
     */
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        MtLog.d("onActivityResult - facebook.authorizeCallback()");
        Utility.mFacebook.authorizeCallback(requestCode, resultCode, data);
    }

    /**
     * Debug menu handler. The id is captured as final for the posted runnable, which runs later
     * through MtApplication.post. Any non-zero id is reported as handled at once, before the
     * runnable has run.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
    	final int id = item.getItemId();
    	MtApplication.post(new Runnable()
    	{
    		
			@Override
			public void run()
			{
		        switch (id){
		        case R.id.friends:
        		{   
        			runOnUiThread(new Runnable()
        			{
        				@Override
        				public void run()
        				{
        					BlogDialog bd = new BlogDialog(current, "https://m.facebook.com/dialog/oauth");
        					bd.show();
        				}
        			});
        		}
		            break;
		        case R.id.add_real:
		        	MtApplication.getInstance().player.real.deltaBy(100);
		        	break;
		        case R.id.add_energy:
		        	MtApplication.getInstance().player.energy.deltaBy(10);
		        	break;
		        case R.id.spend_energy:
		        	MtApplication.getInstance().player.energy.deltaBy(-10);
		        	break;
		        case R.id.add_exp:
		        	MtApplication.getInstance().player.exp.deltaBy(50);
		        	break;
		        case R.id.add_gold:
		        	MtApplication.getInstance().player.gold.deltaBy(10000);
		        	break;
		        case R.id.add_goods:
		        	MtApplication.getInstance().player.goods.deltaBy(1000);
		        	break;
		        // Time amounts are minutes times 60; for example, 8*60*60 = 28800 for eight hours.
		        case R.id.add_10min:
		        	MtApplication.getInstance().time.add(10*60);
		        	break;  
		        case R.id.add_halfhour:
		        	MtApplication.getInstance().time.add(30*60);
		        	break;            
		        case R.id.add_hour:
		        	MtApplication.getInstance().time.add(60*60);
		        	break;            
		        case R.id.add_8hours:
		        	MtApplication.getInstance().time.add(8*60*60);
		        	break;            
		        case R.id.add_24hours:
		        	MtApplication.getInstance().time.add(24*60*60);
		        	break;
		        case R.id.reboot:
					current.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// Built on the UI thread. The positive button posts saveGame and then
							// restart back through MtApplication.post, so the game is saved before
							// it restarts.
							wipeDialog = new AlertDialog.Builder(MtTycoonActivity.this)
								.setTitle("Перезапуск")
								.setMessage("Вы точно хотите перезапуститься?")
								.setPositiveButton("Хочунемогу", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										MtApplication.post(new Runnable()
										{
											@Override
											public void run()
											{
											    MtApplication.getInstance().saveGame();
												MtApplication.getInstance().restart();
											}
										});
									}
							    })
								.setNegativeButton("Отмена", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										wipeDialog.dismiss();
									}
							}).create();
							wipeDialog.show();
						}
					});
		    		break;
		        case R.id.bank:
		        	// Opened from the posted runnable through the viewport's UI, not through an
		        	// Android dialog.
		        	BankCategoriesWindow window = new BankCategoriesWindow( new BankCategoriesModel( viewport ) );
		    		viewport.UI.showWindow(window, true);
		    		break;
		        case R.id.billing_test:
		        {
                	// Adds a fixed PURCHASED order for the package's ".real6" item straight to
                	// OrderManager, without going through the billing flow.
                	String itemId = MtApplication.getInstance().getPackageName() + ".real6";
                	Order o = new Order("12312312", Consts.PurchaseState.PURCHASED, itemId, System.currentTimeMillis(), "3");
                	OrderManager.addOrder(getApplicationContext(), o);
		            break;
		        }
		        case R.id.toggle_outlines:
		        	viewport.toggleOutlineRendering();
		        	break;
		        case R.id.about:
	            	// Posted to the main handler because the Toast is built and shown there.
	            	MtApplication.getInstance().handler.post(new Runnable() 
		            {
		        		@Override
		        		public void run()
		        		{
		            		try
		            		{
			        		      PackageManager manager = MtTycoonActivity.this.getPackageManager();
			        		      PackageInfo info = manager.getPackageInfo(
			        		    		  MtTycoonActivity.this.getPackageName(), 0);
			        		      Toast.makeText(MtTycoonActivity.this, 
			        		    		  "PackageName = " + info.packageName + "\nVersionCode = " + info.versionCode + "\nVersionName = " + info.versionName, Toast.LENGTH_LONG).show();
		        		    } 
		        		    catch (PackageManager.NameNotFoundException e) 
		        		    {
		        		    	MtLog.ex(e);
			        		}
		            	}
		            });
		        	break;
		        case R.id.wipe:
					current.runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							wipeDialog = new AlertDialog.Builder(MtTycoonActivity.this)
								.setTitle("Wipe")
								.setMessage("Вы точно хотите СБРОСИТЬ ПРОГРЕСС В ИГРЕ?")
								.setPositiveButton("Да", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										// The wipe runs directly in the click handler on the UI
										// thread, unlike reboot, which posts its work.
										MtApplication.getInstance().player.wipe();
									}
							    })
								.setNegativeButton("Отмена", new DialogInterface.OnClickListener(){
									@Override
									public void onClick(DialogInterface dialog, int whichButton){
										wipeDialog.dismiss();
									}
							}).create();
							wipeDialog.show();
						}
					});
		        	break;
		        }
			}
    	});
        return id == 0 ? super.onOptionsItemSelected(item) : true;
    }

    /**
     * Handles only the first back press (repeat count 0), and only when tutorialStep is unknown;
     * in every other case the platform's default handling runs. Inside the posted runnable, the
     * open UI gets the press first, then the active tool, and only if neither consumes it does the
     * exit confirmation window appear.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result;
        if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0 && QuestManager.tutorialStep == QuestManager.Tutorial.unknown) 
        {
        	MtApplication.post(new Runnable()
        	{
				@Override
				public void run()
				{
		        	if (!viewport.UI.onBackPress() && !viewport.tool.onBackPress())
		        	{
		        		viewport.UI.showWindow( new ConfirmationWindow( new ExitConfirmationWindowModel( viewport.UI.getBatch() ) ), true );
		        	}
				}
        	});
        	result = true;
        } 
        else {
            result = super.onKeyDown(keyCode, event);
        }
        return result;
    }
    /**
     * Forces landscape again after every configuration change.
     */
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tycoon_menu, menu);
        return  false;
    }
    public void finish()
    {
    	super.finish();
    }
    
    /**
     * Pauses analytics and sound before the application's own pause handling, then refreshes the
     * save alarm and stops listening for network changes; onResume registers the listener again.
     */
    protected void onPause() {
  	  
    	analytics.onPause();
    	if (viewport != null && viewport.soundManager != null)
    		viewport.soundManager.onPause();
  	  
        final MtApplication App = MtApplication.getInstance();
        App.onTycoonPause();

        super.onPause();
        MtLog.i("Activity onPause");
        AlarmTimerReceiver.updateSaveTick(this);		 
        NetworkStateObserver.unregister(this);
    }
    /**
     * When the network comes up, schedules promoObtainer five seconds later on the current
     * activity's handler.
     */
    public NetworkStateObserver.ObserverCallback networkObserver = new NetworkStateObserver.ObserverCallback()
	{
		
		@Override
		public void networkStateChanged(boolean enabled)
		{
			MtTycoonActivity activity = MtTycoonActivity.getCurrent();
			if ( enabled && activity != null )
				activity.handler.postDelayed(promoObtainer, 5000);
		}
	};
	private CheckUpdateTask checkUpdateTask;	
    /**
     * Landscape is requested both before and after super.onResume. showSplashScreen does nothing
     * if a splash is already up, so a resume right after onCreate keeps the same dialog.
     */
    protected void onResume(){
           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
           super.onResume();

           setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
           showSplashScreen();

           MtLog.i("ACTIVITY onResume");
            final MtApplication App = MtApplication.getInstance();
            if (!App.isLoading)
            {            
            	analytics.onResume();
        		startRateTimer();
            	App.processServerMessaging(this);
            }
            else
            {
            	// While the app is still loading, the same startup work waits for app_loaded. The
            	// listener detaches itself so it runs once per resume, and it also pushes the
            	// offerwall event.
            	Trigger.attach(TriggerEvent.type.app_loaded, new TriggerListner()
            	{
    				@Override
    				public void handleEvent(TriggerEvent.type type, TriggerEvent e)
    				{
    					analytics.onResume();
    	        		startRateTimer();
    	            	App.processServerMessaging(MtTycoonActivity.this);
    	            	Trigger.detach( TriggerEvent.type.app_loaded, this );
    	            	Trigger.push( TriggerEvent.type.offerwall_offer_show);

    				}
            	});
            }
            // Two default steps, 5 each, which bring the determinate bar to 25.
            logProgress();
            logProgress();

            AlarmTimerReceiver.updateSaveTick(this);

            NetworkStateObserver.register(networkObserver, this);
            CPIManager.onAppInstall(this, true);

            billing.onResume();
    }
    /**
     * Hands the update task across a configuration change. It is detached first so it stops
     * pointing at the old activity; checkForUpdates attaches it to the new one.
     */
    @Override
    public Object onRetainNonConfigurationInstance() {
        if (checkUpdateTask != null) checkUpdateTask.detach();
        EasyTracker.getTracker().trackActivityRetainNonConfigurationInstance();
        return checkUpdateTask;
    }
	private void checkForCrashes() {
		try
		{
	        CrashManager.register(this, "https://rink.hockeyapp.net/",  "YOUR_HOCKEYAPP_APP_ID");
		}
		catch(Exception e)
		{
			MtLog.ex(e);
		}
	    }

    private void checkForUpdates() {
        // Reuses a task handed over by the previous instance; a new task is created and executed
        // only when there is none.
        checkUpdateTask = (CheckUpdateTask) getLastNonConfigurationInstance();
        if (checkUpdateTask != null) {
            checkUpdateTask.attach(this);
        } else {
        	try
        	{
	            checkUpdateTask = new CheckUpdateTask(this, "https://rink.hockeyapp.net/", "YOUR_HOCKEYAPP_APP_ID");
	            checkUpdateTask.execute();
        	}
    		catch(Exception e)
    		{
    			MtLog.ex(e);
    		}
        }
    }
	/**
	 * Shows the rate prompt at most once per application instance, because rateDialogShown is set
	 * before the timer starts. alreadyRated is set only by the positive button, so declining
	 * leaves the player eligible to be prompted again later.
	 */
	private void startRateTimer() {
        final MtApplication App = MtApplication.getInstance();
        if (!App.rateDialogShown && !App.player.alreadyRated)
        {
        	App.rateDialogShown = true;
        	DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which) {
        	    	dialog.cancel();
        	        switch (which){
        	        case DialogInterface.BUTTON_POSITIVE:
        	            //Yes button clicked
        	        	SocialUtils.startRateActivity();
        	        	App.player.alreadyRated = true;
        	            break;

        	        case DialogInterface.BUTTON_NEGATIVE:
        	            //No button clicked
        	            break;
        	        }
        	    }
        	};

        	final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.rate_game_title).setMessage(R.string.rate_game_message).setPositiveButton(R.string.yes, dialogClickListener)
        	    .setNegativeButton(R.string.no, dialogClickListener).setCancelable(false);

        	new MtCountDownTimer(10) {

        		public void onTick(long millisUntilFinished) {
        			// millisUntilFinished The amount of time until finished.
        		}

        		// The builder is shown on the UI thread because the timer callback may run
        		// elsewhere, and the timer cancels itself after firing once.
        		public void onFinish(long overshootTicks, long overshootMillisecs) {
        	        runOnUiThread(new Runnable() { public void run() { builder.show(); } });
        			cancel();
        		}
        	}.start();
            MtLog.d("Rate timer started");
        }
        
	}
	/**
	 * Retries every five seconds until serverConnector exists, then creates the SNIntegrator if
	 * needed and requests the promo code.
	 */
	private final Runnable promoObtainer = new Runnable()
	{
		@Override
		public void run()
		{
			MtApplication App = MtApplication.getInstance();
			if (App.serverConnector != null)
			{
				if (App.socialIntegrator == null)
					App.socialIntegrator = new SNIntegrator();
				App.socialIntegrator.obtainPromoCode();
			}
			else // server connection not ready yet, retry in five seconds
			{
				MtTycoonActivity activity = MtTycoonActivity.getCurrent();
				activity.handler.postDelayed(promoObtainer, 5000);
			}
		}
	};
    /**
     * Created in onCreate on the main thread, so handleMessage runs there. Callers on other
     * threads use postMessage and postPromocode to reach it.
     */
    public class SocialNetworksHandler extends Handler
    {
    	private static final int PostMessage = 1;
    	private static final int PromoToFacebook = 2;
    	private static final int PromoToTwitter = 3;
    	@Override
	    public void handleMessage(Message msg)
	    {
	    		// The integrator is read when each message is handled, not when it is sent.
	    		SNIntegrator sn = MtApplication.getInstance().socialIntegrator;
	            switch (msg.what)
	            {
	            case PostMessage:
	            {
	            	sn.postMessage((SNMessage)msg.obj);
	            	break;
	            }
	            case PromoToFacebook:
	            	sn.postPromocode(SNMessage.Type.Facebook);
	            	break;
                case PromoToTwitter:
                	sn.postPromocode(SNMessage.Type.Twitter);
	            	break;
	            default:
	                break;
	            }
	    }
		public void postMessage(SNMessage msg)
		{
			sendMessage(obtainMessage(PostMessage, msg));
		}
		/**
		 * Only Facebook and Twitter map to a message; any other type leaves m null before it is
		 * sent.
		 */
		public void postPromocode(SNMessage.Type type)
		{
			Message m = null;
			switch (type)
			{
			case Facebook:
				m = obtainMessage(PromoToFacebook);
				break;
			case Twitter:
				m = obtainMessage(PromoToTwitter);
				break;
			default:
				break;
			}
			sendMessage(m);
		}
    }
    /**
     * Sends a one-off download-tracking ping on a background thread. It uses the lower-cased IMEI
     * as the device id, falls back to ANDROID_ID when that is missing or empty, and uses a fixed
     * string if both are null.
     */
    public void SOMADLTracking(final Context context) 
    {
    	if (context == null)
        {
            MtLog.d("SOMA", "Received uninitialized context!");
            return;
        }     
    	String UDID = null;
		try
		{
			TelephonyManager telephonyManager = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
	        if (telephonyManager != null)
	        {
	        	String imei = telephonyManager.getDeviceId();
	        	if (imei != null)
	        		UDID = imei.toLowerCase();
	        }
	       	
	       	if (UDID == null || UDID.length() == 0)
	        {
	        	MtLog.d("SOMA", "No IMEI/MEID found, using ANDROID_ID instead");
	        	String androidID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	            UDID = androidID;
	        }

		} catch(Exception ignored) {}
       	if (UDID == null)
       		UDID = "0000000000000000";
       	final String fUDID = UDID;
            
    	Runnable r = new Runnable()
    	{
    		@Override
    		public void run() 
    		{
    			
    			HttpURLConnection connection	= null;
    			InputStream inputStream			= null;
    			try
    			{
    				final String p = context.getPackageName();
    				final PackageInfo pi = context.getPackageManager().getPackageInfo(p, 0);
    				final 	String an 				= pi.packageName;
    				final String av					= pi.versionName;

    				// The preferences file is named after the package. The firstping flag stays
    				// true until a ping gets HTTP 200, so failed pings keep reporting
    				// firststart=true on later launches.
    				final SharedPreferences settings = context.getSharedPreferences(an, 0);
    				boolean firststart = settings.getBoolean("firstping", true);

    				final StringBuffer aurl = new StringBuffer("http://soma.smaato.net/oapi/dl.jsp");
    				aurl.append("?app=").append(URLEncoder.encode(an, "UTF-8"));
    				aurl.append("&ownid=").append(fUDID);
    				aurl.append("&version=").append(URLEncoder.encode(av, "UTF-8"));
    				aurl.append("&firststart=").append(firststart);
    				final String theping = aurl.toString();

    				MtLog.d("SOMA", "Download tracking ping: " + theping);	
    				final URL url = new URL(theping);
    				connection = (HttpURLConnection) url.openConnection();
    				connection.setRequestMethod("GET");
    				connection.setConnectTimeout(10000);
    				connection.connect();			
    				// getInputStream is called before the response code is checked, so an error
    				// status usually throws here and ends in the catch block instead of reaching
    				// the check.
    				inputStream = connection.getInputStream();
    				
    				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
    				{
    					if(firststart)
    					{
    						firststart = false;
    						SharedPreferences.Editor editor = settings.edit();
    						editor.putBoolean("firstping", firststart);
    						editor.commit();
    					}
    					MtLog.d("SOMA","Success");

    				}
    			} catch(final Exception e)
    			{
    				// All failures, including encoding, package lookup and network errors, are
    				// only logged; the finally block still closes the stream and connection.
    				MtLog.d("SOMA",e.getMessage());
    			} finally
    			{
    				if (inputStream != null) 
    				{
    					try
    					{
    						inputStream.close();
    					} catch(IOException e){}
    				}
    				if (connection != null)
    				{
    					connection.disconnect();
    				}
    			}
    		}
    	};
    	final Thread t_download = new Thread(r);
    	t_download.start();
    }
    /**
     * Loading spinner with no title, built in onCreate; showProgress and hideProgress toggle it.
     */
    private ProgressDialog mSpinner;
    public void showProgress() { mSpinner.show(); }
    public void hideProgress() { mSpinner.dismiss(); }


}
