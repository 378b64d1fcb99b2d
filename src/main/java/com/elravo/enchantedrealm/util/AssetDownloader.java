/*
 * Downloads a zip of extra assets over HTTP into external storage and unpacks it into a content
 * folder, reporting progress on the HUD. doDownload runs the work on an AsyncTask. The task wipes
 * the old downloaded and content folders, streams the archive to disk for the first 80 percent of
 * progress, then unzips it for the rest. onFinish is posted afterwards, and a failure wipes the
 * folders and asks the library to request the assets again.
 */
package com.elravo.enchantedrealm.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.time.MtCountDownTimer;
import com.privolio.ui.models.HudModel;
import com.privolio.ui.models.NoTheseYourInternetsWindowModel;
import com.privolio.ui.windows.ConfirmationWindow;
import com.privolio.ui.windows.Hud;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AssetDownloader
{
    private String fileURL;
	private String fileName;
	private Runnable onFinish;

	/**
	 * Percent of the progress bar reserved for the download stage; for example, reading half the
	 * bytes shows 40.
	 */
	private static final float splitAt = 80;
	
	/**
	 * HUD refresh timer created by each background run; it keeps rewriting the percentage until
	 * cleanup or a failure cancels it.
	 */
	protected MtCountDownTimer hudUpdater;

	public AssetDownloader(String fileURL, String fileName, Runnable onFinish)
	{
        this.fileURL = fileURL;
		this.fileName = fileName;
		this.onFinish = onFinish;
    }
	
	/**
	 * Always returns false; the outcome is reported only through onFinish, and a malformed fileURL
	 * is logged without starting the task.
	 */
	public boolean doDownload()
	{
		AsyncTask<URL, Integer, Void> loader = new AsyncTask<URL, Integer, Void>()
		{
			int downloaded = 0;
			// Latest published percentage; onProgressUpdate writes it and the HUD timer reads it.
			private int taskProgress = 0;

			@Override
			protected Void doInBackground(URL... params)
			{
				final Hud hud = MtTycoonActivity.getCurrent().viewport.UI.getHud();
				final HudModel model = (HudModel)hud.getModel();
				// Each tick formats taskProgress as a percent, for example 45%, into the HUD
				// download label, and logs any exception so the timer keeps running.
				hudUpdater = new MtCountDownTimer(Long.MAX_VALUE, 1) {
					@Override
					public void onTick(long delta) {
						try {
							model.download.setText(String.format("%d%%", taskProgress));
						} catch (Exception ex) {
							com.elravo.enchantedrealm.util.MtLog.ex(ex);
						}
					}

					@Override
					public void onFinish(long overshootTicks, long overshootMillisecs) {}
				};

				// Earlier files are wiped before every download, so leftovers from a previous
				// attempt never mix with the new archive.
				wipeExtAssets();
				URL u = params[0];
				String location = getDownloadPath();
				try
				{
					File dir = new File(location);
					dir.mkdirs();
				}
				catch (Exception e)
				{
					// If the folder cannot be prepared, a confirmation window is posted to the UI
					// thread and the task ends without downloading; onPostExecute still posts
					// onFinish.
					MtApplication.post(new Runnable() {
						@Override
						public void run() {
							try {
								MtTycoonActivity.getCurrent().viewport.UI.showWindow(
										new ConfirmationWindow(
												new NoTheseYourInternetsWindowModel(
														MtTycoonActivity.getCurrent().viewport.UI.getBatch(), true
												)
										)
								);
							} catch (Exception ex) {}
						}
					});
					return null;
				}

				// The timer starts only after the folder step succeeds, so the early return above
				// leaves it unstarted.
				hudUpdater.start();

				File destinationFile = new File(location, fileName);
				FileOutputStream fileOut = null;
				try
				{
					fileOut = new FileOutputStream(destinationFile);
				}
				catch (FileNotFoundException e)
				{
					com.elravo.enchantedrealm.util.MtLog.ex(e);
				}
				BufferedOutputStream buffer = new BufferedOutputStream(fileOut);
				InputStream in = null;
				try
				{
					DefaultHttpClient http = new DefaultHttpClient();
					HttpGet method = new HttpGet(u.toURI());
					HttpResponse res = http.execute(method);
					// The content length is the denominator of the percentage: 4 MB read of an 8
					// MB archive gives 0.5 times 80, which is 40.
					long fileSize = res.getEntity().getContentLength();
					in = res.getEntity().getContent();

					long total = 0;
					int count = 32 * 1024;
					byte[] chunk = new byte[count];

					int bytesRead;
					int progressF;
					int progress = 0;
					while ((bytesRead = in.read(chunk)) != -1) 
					{
					    // Cancellation is checked once per 32 KB chunk; the partial archive is
					    // deleted and the timer cancelled through cleanup.
					    if (isCancelled())
					    {
							in.close();
							buffer.close();
							cleanup(location + fileName);
					    	com.elravo.enchantedrealm.util.MtLog.i("Download canceled");
					    	return null;
					    }
						
						buffer.write(chunk, 0, bytesRead);
						downloaded += bytesRead;
						progressF = (int)(((float)downloaded / fileSize) * splitAt);
						// Only changed values are published, so each percent step reaches
						// onProgressUpdate once.
						if (progress != progressF)
						{
							progress = progressF;
							publishProgress(progressF);
						}
						total += bytesRead;
					}
					
					in.close();
					buffer.close();
					
					// A failure that is not a cancellation is turned into an IOException, so the
					// general catch below wipes the folders and requests the assets again.
					if (!unzip(fileName, getDownloadPath(), getContentPath("")) && !isCancelled())
						throw new IOException("Asset archive extraction failed");
				}
				catch (SocketTimeoutException e)
				{
					try
					{
						if (in != null)
							in.close();
						if (buffer != null)
							buffer.close();
					}
					catch (IOException ioe)
					{
						com.elravo.enchantedrealm.util.MtLog.ex(ioe);
					}

					// A timeout removes the partial files, stops the HUD timer and asks the
					// library to request the additional assets again. The general catch below does
					// the same after logging the exception.
					wipeExtAssets();					
					hudUpdater.cancel();
					com.elravo.enchantedrealm.util.MtLog.i("SocketTimeoutException");
					
					MtApplication.getInstance().lib.forceRrequestAdditionalAssets();
				}
				catch (Exception e)
				{
					com.elravo.enchantedrealm.util.MtLog.ex(e);

					wipeExtAssets();					
					hudUpdater.cancel();
					com.elravo.enchantedrealm.util.MtLog.i("other Exception");
					
					MtApplication.getInstance().lib.forceRrequestAdditionalAssets();
				}
				
				return null;
			}
			
			protected boolean unzip(String fileName, String location, String destination)
			{
				try
				{
					// The archive is opened once only to count its entries, and that count becomes
					// the denominator of the unzip percentage.
					ZipFile zf = new ZipFile(location + fileName);
					int size = zf.size();
					zf.close();
					FileInputStream fin = new FileInputStream(location + fileName);
					ZipInputStream zin = new ZipInputStream(fin);
					ZipEntry ze = null;
					int processed = 0;
					int progressF;
					int progress = 0;
					int count = 65536;
					byte[] chunk = new byte[count];
					FileOutputStream fout;
					BufferedOutputStream buffer;
					// The trailing separator stops a sibling folder whose name merely begins with
					// the same text from passing the startsWith check.
					String destinationRoot = new File(destination).getCanonicalPath() + File.separator;
					while ((ze = zin.getNextEntry()) != null)
					{
						com.elravo.enchantedrealm.util.MtLog.d("Unzipping " + ze.getName());

						// skip entries whose path leads outside the destination folder
						if (!new File(destination + ze.getName()).getCanonicalPath().startsWith(destinationRoot))
						{
							// Skipped entries still count as processed, so the percentage stays in
							// step with the entry total.
							processed++;
							continue;
						}

						if (ze.isDirectory())
							dirChecker(ze.getName(), destination);
						else
						{
							// Entry names are joined to destination as plain text, so destination
							// must end with a separator; getContentPath supplies content/ for
							// that.
							fout = new FileOutputStream(destination + ze.getName());
							buffer = new BufferedOutputStream(fout);

							long total = 0;
							int bytesRead;

							while ((bytesRead = zin.read(chunk)) != -1)
							{
							    if (isCancelled())
							    {
									zin.closeEntry();
									buffer.close();
									zin.close();
									fin.close();
									cleanup(location + fileName);
							    	com.elravo.enchantedrealm.util.MtLog.i("UnZip canceled");
									return false;
							    }
									
								buffer.write(chunk, 0, bytesRead);
								// unzipping fills the progress from splitAt up to 100
								progressF = (int)((((float)processed) / size) * (100 - splitAt)) + (int)splitAt;
								// Progress depends only on finished entries: 5 of 10 gives 0.5
								// times 20 plus 80, which is 90, so the value changes once per
								// entry, not once per chunk.
								if (progress != progressF)
								{
									progress = progressF;
									publishProgress(progressF);
								}
								total += bytesRead;
							}
							
							zin.closeEntry();
							buffer.close();
						}
						
						processed++;
					}
					zin.close();
					fin.close();
					// The archive is deleted after a full extraction, and cleanup also cancels the
					// HUD timer so the percentage stops updating.
					cleanup(location + fileName);
					
					return true;	
				} catch (Exception e)
				{
					com.elravo.enchantedrealm.util.MtLog.ex(e);
				}
				
				return false;
			}
			
			private void cleanup(String zipLocation)
			{
				try {
					File f = new File(zipLocation);
					f.delete();
					hudUpdater.cancel();
				} catch (Exception e) {
					com.elravo.enchantedrealm.util.MtLog.ex(e);
				}
			}

			@Override
			protected void onProgressUpdate(Integer... progress)
			{
				super.onProgressUpdate(progress);
				com.elravo.enchantedrealm.util.MtLog.i("Progress: " + progress[0].toString());
				// Runs on the UI thread; storing the value lets hudUpdater show it on its next
				// tick.
				taskProgress = progress[0];
			}
			@Override
			protected void onPostExecute(Void result)
			{
				super.onPostExecute(result);
				// A short timer defers onFinish, which is then handed to MtApplication.post. This
				// runs after both success and handled failures, because doInBackground catches its
				// errors and returns normally.
				new MtCountDownTimer(1, 1) {
					@Override
					public void onTick(long delta) {}

					@Override
					public void onFinish(long overshootTicks, long overshootMillisecs) {
						MtApplication.post(onFinish);
					}
				}.start();
			}
		};

		try
		{
			loader.execute(new URL(fileURL));
		}
		catch (Exception e)
		{
			com.elravo.enchantedrealm.util.MtLog.ex(e);
		}

		return false;
	}
	
	//delete content & downloaded folders
	private void wipeExtAssets()
	{
		// Each folder is deleted in its own try, so a failure on the download folder still lets
		// the content folder be removed.
		try
		{
			deleteRecursive(new File(getDownloadPath()));
		} catch (Exception e)
		{
			com.elravo.enchantedrealm.util.MtLog.ex(e);
		}
		
		try
		{
			deleteRecursive(new File(getContentPath("")));
		} catch (Exception e)
		{
			com.elravo.enchantedrealm.util.MtLog.ex(e);
		}
		
		com.elravo.enchantedrealm.util.MtLog.e("wipeExtAssets");
	}
	
	private void deleteRecursive(File fileOrDirectory) 
	{
		// Children are removed first because File.delete only removes a directory once it is
		// empty.
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
	
	public static boolean isOnline()
	{
		// Returns false when there is no active network or the activity is unavailable, because
		// the null network info or any other exception is swallowed.
		boolean connected = false;
		try
		{
			ConnectivityManager cm = (ConnectivityManager) MtTycoonActivity.getCurrent().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni =cm.getActiveNetworkInfo();
			connected = ni.isConnectedOrConnecting();
		} catch (Exception e) {
		}
		return connected;
	}
    
    private void dirChecker(String dir, String location)
    {
        File f = new File(location + dir);
        if (!f.isDirectory())
            f.mkdirs();
    }
    
    /**
     * Builds the app's files folder on external storage. Read-only media are accepted only when
     * readOnly is true, so downloads need writable storage while content lookups do not. Returns
     * null when storage is missing.
     */
    private static String getPath(boolean readOnly)
    {
		String state = Environment.getExternalStorageState();
		if ( Environment.MEDIA_MOUNTED.equals(state) ||
			 (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state) && readOnly) )
		{
			File flash = Environment.getExternalStorageDirectory();
			if (flash != null)
			{
				String flashRoot = flash.getAbsolutePath();
				Context ctx = MtTycoonActivity.current;
				String path = flashRoot + "/Android/data/" + ctx.getPackageName() + "/files/";
			    return path;
			}
		}
		
		com.elravo.enchantedrealm.util.MtLog.e("Achtung!!!! Flash drive not accessable");
		return null;    	
    }
    
    private static String getPath(boolean readOnly, String filename)
    {
    	String path = getPath(readOnly);
    	if (path != null)
    	{
    		path += filename;
    		// The folder is created on every lookup, so folders removed by wipeExtAssets exist
    		// again before they are used.
    		new File(path).mkdirs();
    	}
    	return path;
    }
    
    public static String getDownloadPath()
    {
    	return getPath(false, "downloaded/");
    }
    
    public static String getContentPath(String filename)
    {
    	String path = getPath(true, "content/");
    	if (path != null)
    		path += filename;
    	return path;
    }
	
	public static String buildURL(String _fileName)
	{
		int versionCode = 8;
		return "http://" + com.elravo.enchantedrealm.AppSettings.serverHost + ":6780/" + versionCode + "/" + _fileName;
	}
}
