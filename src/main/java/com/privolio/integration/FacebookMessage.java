/*
 * Builds the Android Bundle of request parameters for a social-network post. The constructor
 * starts each message as a feed post. getBundle copies every key of the inherited JSON data into
 * the bundle as a string, then adds content by action. A feed gets a header template filled with
 * the message text, a photo gets PNG bytes of the set bitmap, and a used promo gets a template
 * filled with the promo code and reward text. Errors are logged, and the bundle built so far is
 * still returned.
 */
package com.privolio.integration;

import android.graphics.Bitmap;
import android.os.Bundle;

import com.elravo.enchantedrealm.util.MtLog;

import java.io.ByteArrayOutputStream;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookMessage extends SNMessage {

    private final String JSON_HEADER = "header";     
    private final String BUNDLE_MESSAGE = "message";        
    private Bitmap bitmap;
    
    public FacebookMessage(JSONObject _data, String _message) {
        super(_data, _message);
        
        // Feed is only the starting action; getBundle branches on whatever action holds when it
        // runs.
        action = SNMessage.Action.Feed;
    }    
    
    public void setBitmap(Bitmap bmp) {
        bitmap = bmp;
    }
    public Bitmap getBitmap() {
        return bitmap;
    }

    @Override
    public Bundle getBundle() {
        
        Bundle b = new Bundle();
        
        // An action with no case here yields an empty bundle.
        switch (action) {
            
            case Feed: 
                try {

                    // getString coerces non-string values, so a number such as 5 is stored as "5";
                    // a failure stops the copy but keeps the keys already added.
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = data.getString(key);
                        b.putString(key, value);
                    }
                    
                    if (b.containsKey(JSON_HEADER)) {
                        String template = b.getString(JSON_HEADER);
                        String msg = String.format(template, message);
                        b.putString(BUNDLE_MESSAGE, msg);
                        b.remove(JSON_HEADER);
                    }
                    
                } catch (JSONException e) {MtLog.ex(e); } catch (Exception e) {MtLog.ex(e);}                 
                break;
            
            case Photo:
                try {
                    
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = data.getString(key);
                        b.putString(key, value);
                    }
                    
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    // The quality of 75 is ignored for lossless PNG output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 75, stream);
                    byte[] byteArray = stream.toByteArray();

                    b.putString("method", "photos.upload");                    
                    b.putByteArray("picture", byteArray);
                    // The bitmap is released after one upload, so a second Photo call hits a null
                    // bitmap, is caught, and returns only the data keys.
                    bitmap = null;
                    
                } catch (JSONException e) {MtLog.ex(e); } catch (Exception e) {MtLog.ex(e);}                 
                break;
                
            case UsedPromo:
                try {
                    
                    Iterator<String> iterator = data.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        String value = data.getString(key);
                        b.putString(key, value);
                    }
                    
                    if (b.containsKey(JSON_HEADER)) {
                        String template = b.getString(JSON_HEADER);
                        // The template takes promocode first and rewardText second, so "%s
                        // unlocked %s" puts the code first.
                        String msg = String.format(template, promocode, rewardText);
                        b.putString(BUNDLE_MESSAGE, msg);
                        b.remove(JSON_HEADER);
                    }
                    
                } catch (JSONException e) {MtLog.ex(e); } catch (Exception e) {MtLog.ex(e);}                 
                break;                
        }
        return b;
    }

}
