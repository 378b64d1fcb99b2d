/*
 * Runs queued HTTP requests one at a time on a worker thread and hands each response body to its
 * callback. put, post and get build a request, attach parameters as a form body or a query string,
 * and enqueue it. run loops forever, so it needs its own thread: it sleeps on the queue and then
 * drains it in processMessaging. isSuccess decides the outcome from the JSON body and pushes known
 * error codes as serverError triggers, which the listener registered in the constructor logs.
 */
package com.elravo.enchantedrealm.server;

import android.net.Uri;
import android.util.Log;

import com.elravo.enchantedrealm.R;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.models.TriggerListner;
import com.elravo.enchantedrealm.util.MtLog;
import com.elravo.enchantedrealm.util.i18n;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpClientHelper implements Runnable {

	public class Message{
		public HttpUriRequest request;
		public ResponseCallback callback;
		
		public Message(HttpUriRequest request, ResponseCallback callback){
			this.request = request;
			this.callback = callback;
		}
	}
	
	/**
	 * Holds pending messages and also serves as the monitor that run waits on and post notifies.
	 */
	protected Queue<Message> queue = new ConcurrentLinkedQueue<Message>();
	
	protected DefaultHttpClient client = null; 
	
	public HttpClientHelper(){
        HttpParams params = new BasicHttpParams();
        
        // Both the connect timeout and the socket read timeout are 5000 ms, so a stalled server
        // fails the request with an IOException.
        HttpConnectionParams.setConnectionTimeout(params, 5000);
        HttpConnectionParams.setSoTimeout(params, 5000);
       
        SchemeRegistry schemeRegistry = new SchemeRegistry();
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        schemeRegistry.register(
                new Scheme("http", PlainSocketFactory.getSocketFactory(), 6700));
        
        ClientConnectionManager cm = new SingleClientConnManager(params, schemeRegistry);
		
		client = new DefaultHttpClient(cm, params);
		
		registerTriggers();
	}

	
	public void run() {
		while (true) {
			try {
				synchronized (queue) {
					// The check and the wait share the queue lock with post's notify, so a message
					// added during the check is found either here or by the notify that follows.
					if (queue.isEmpty()) queue.wait();
				}
				processMessaging();
				
			} catch (InterruptedException e) {
				MtLog.ex(e);
			}
		}
	}

	protected void processMessaging() {
		Message m;
		while (!queue.isEmpty()) {
			m = queue.poll();
			HttpResponse httpResponse;
			try {
				httpResponse = client.execute(m.request);
				String response = getResponseString(httpResponse);
				// The callback runs on this worker thread, and isSuccess may push a serverError
				// trigger before it is called.
				m.callback.run(response,isSuccess(response));
			} catch (ClientProtocolException e) {
				m.callback.run(e.toString(),false);
				Log.e("HTTP", e.toString(), e);
			} catch (IOException e) {
				m.callback.run(e.toString(),false);
				Log.e("HTTP", e.toString(), e);
			}
		}
	}
	

	public void put(String url, RequestParams params, ResponseCallback callback){
        HttpPut put = new HttpPut(url);
        supplyWithParams(put, params);
        post(put, callback);
	}
	
	public void post(String url, RequestParams params, ResponseCallback callback){
        HttpPost post = new HttpPost(url);
        supplyWithParams(post, params);
        post(post, callback);
	}
	
	/**
	 * Parameters go into the query string, percent-encoded by Uri.Builder, so key id with value 7
	 * appends ?id=7; with null params the URL is unchanged.
	 */
	public void get(String url, RequestParams params, ResponseCallback callback){


        Uri.Builder uri = Uri.parse(url).buildUpon();

        if (params != null) {
            for (Map.Entry<String, String> next : params.entrySet()) {
                uri.appendQueryParameter(next.getKey(), next.getValue());
            }
        }

        Uri rUri = uri.build();
        HttpUriRequest get = new HttpGet(rUri.toString());
        post(get, callback);
	}	
	
	private void post(HttpUriRequest request, ResponseCallback callback){
		queue.add(new Message(request, callback));
		synchronized (queue) {
			queue.notify();
		}
	}
	
	private void registerTriggers() {
		// Logs the error text that isSuccess passes as the sender of each serverError event.
		TriggerListner serverErrorListener = new TriggerListner() {
			public void handleEvent(TriggerEvent.type eventType, TriggerEvent e) {
				String message = (String) e.getSender();
				if(null != message) {					
					MtLog.d("Fairyland server", message);
				}
			}
		};
		
		Trigger.attach(TriggerEvent.type.serverError, serverErrorListener);
	}
	
	private static String getResponseString(HttpResponse response) throws IOException{
		BufferedReader in = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
		StringBuffer sb = new StringBuffer("");
		String line = "";
		String NL = System.getProperty("line.separator");
		// readLine strips line endings and each line gets the platform separator back, the last
		// one included, so {"success":true} is returned with a trailing newline.
		while ((line = in.readLine()) != null) {
			sb.append(line + NL);
		}
		in.close();
		return sb.toString();
	}
	
	private static HttpUriRequest supplyWithParams(HttpUriRequest request, RequestParams params){
        
        // With null params the request is returned unchanged; only PUT and POST get a body, and
        // any other request type is returned without one.
        if(params != null){
	        List<NameValuePair> nvPair = new ArrayList<NameValuePair>(); 
	        for(Map.Entry<String,String> next : params.entrySet()){
	        	nvPair.add(new BasicNameValuePair(next.getKey(), next.getValue()));
	        }

	        try {
	        	// Pairs are form-encoded in UTF-8 in map iteration order, so id=7 and name=a b
	        	// become id=7&name=a+b.
	        	HttpEntity entity = new UrlEncodedFormEntity(nvPair, "UTF-8");
				
	        	if(request instanceof HttpPut){
	        		HttpPut put = (HttpPut)request; 
					put.setEntity(entity);
	        		return put;
	        	}
	        	
	        	if(request instanceof HttpPost){
	        		HttpPost post = (HttpPost)request;
					post.setEntity(entity);
	        	}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
        }

        return request;
	}
	
	/**
	 * Returns the body's success flag; a body that is not a JSON object or has no success field
	 * gives false, as does the exception text from processMessaging.
	 */
	public static boolean isSuccess(String json){
		try {
			JSONObject object = new JSONObject(json);
			String error = getErrorMessage(object);
			if(error != null) {
				Trigger.push(TriggerEvent.type.serverError, new TriggerEvent(error));
			}
			return object.getBoolean("success");
		} catch (JSONException e) {
			MtLog.ex(e);
			return false;
		}
	}

	/**
	 * Maps the numeric error field to a localized message; a missing or non-numeric field, or an
	 * unlisted code, gives null.
	 */
	public static String getErrorMessage(JSONObject object){
		String msg = null;
		try {
			
			int error = object.getInt("error");
			
			if(error == ServerErrors.BAD_AUTH){
				msg = i18n.getString(R.string.server_error_BAD_AUTH);
			}else if(error == ServerErrors.BAD_TOKEN){
				msg = i18n.getString(R.string.server_error_BAD_TOKEN);
			}else if(error == ServerErrors.NOT_A_FRIEND){
				msg = i18n.getString(R.string.server_error_NOT_A_FRIEND);
			}else if(error == ServerErrors.FRIEND_NO_VERSION){
				msg = i18n.getString(R.string.server_error_FRIEND_NO_VERSION);
			}else if(error == ServerErrors.FRIEND_STATE_ABSENT){
				msg = i18n.getString(R.string.server_error_FRIEND_STATE_ABSENT);
			}else if(error == ServerErrors.STATE_INVALID_JSON){
				msg = i18n.getString(R.string.server_error_STATE_INVALID_JSON);
			}else if(error == ServerErrors.MISSING_ARGUMENTS_IN_QS){
				msg = i18n.getString(R.string.server_error_MISSING_ARGUMENTS_IN_QS);
			}else if(error == ServerErrors.MISSING_ARGUMENTS_IN_URL){
				msg = i18n.getString(R.string.server_error_MISSING_ARGUMENTS_IN_URL);
			}else if(error == ServerErrors.NO_SUCH_INVITE){
				msg = i18n.getString(R.string.server_error_NO_SUCH_INVITE);
			}else if(error == ServerErrors.PLAYER_IS_NOT_RECIPIENT){
				msg = i18n.getString(R.string.server_error_PLAYER_IS_NOT_RECIPIENT);
			}else if(error == ServerErrors.PROMO_MISSING){
				msg = i18n.getString(R.string.server_error_PROMO_MISSING);
			}else if(error == ServerErrors.PROMO_NO_USES_LEFT){
				msg = i18n.getString(R.string.server_error_PROMO_NO_USES_LEFT);
			}else if(error == ServerErrors.PROMO_ALREADY_USED){
				msg = i18n.getString(R.string.server_error_PROMO_ALREADY_USED);
			}else if(error == ServerErrors.PROMO_SAME_USER){
				msg = i18n.getString(R.string.server_error_PROMO_SAME_USER);
			}else if(error == ServerErrors.PROMO_DIFFERENT_TYPES){
				msg = i18n.getString(R.string.server_error_PROMO_DIFFERENT_TYPES);
			}
			
		} catch (JSONException e) {
		}
		return msg;
	}
}
