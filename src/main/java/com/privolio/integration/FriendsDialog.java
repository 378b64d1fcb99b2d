/*
 * Shows a title-less dialog that lists friends, each row with a name and an invite-state button.
 * On construction it takes the shared server connector and integrator, asks the server for friends
 * and shows a progress dialog, which the server callback dismisses. Rows reach the list only
 * through FriendsCallback.handleFriends, which dismisses the progress dialog and installs a new
 * FriendsAdapter. Each row's button routes back to handleAction, and the two network buttons only
 * reshow the progress dialog.
 */
package com.privolio.integration;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.server.DrawableManager;
import com.elravo.enchantedrealm.server.FriendsResponseCallback;
import com.elravo.enchantedrealm.server.ResponseCallback;
import com.elravo.enchantedrealm.server.ServerConnector;

import java.util.ArrayList;

import net.hockeyapp.android.R;

import org.json.JSONObject;

public class FriendsDialog extends Dialog {

    private SNIntegrator integrator;
    private ProgressDialog pd;
    private ListView friendList;
    private DrawableManager drawableManager;
    private Button fbFriendsBtn;
    private Button twFriendsBtn;
    private ServerConnector connector;
    private FriendsCallback getFriendsCallback;
    
    public FriendsDialog(Context ctx) {
        super(ctx);

        // The no-title feature has to be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);        
        setContentView(R.layout.friends);
        
        connector = MtApplication.getInstance().serverConnector;
        getFriendsCallback = new FriendsCallback();
        
        fbFriendsBtn = (Button) findViewById(R.id.fb_friends);
        fbFriendsBtn.setOnClickListener(new FacebookFriendsButtonListener());
        
        twFriendsBtn = (Button) findViewById(R.id.tw_friends);
        twFriendsBtn.setOnClickListener(new TwitterFriendsButtonListener());
        
        friendList = (ListView) findViewById(R.id.friend_list);
        
        integrator = MtApplication.getInstance().socialIntegrator;
        drawableManager = new DrawableManager();
        
        pd = new ProgressDialog(ctx);
        pd.setMessage(ctx.getString(R.string.friends_list_loading));
        // Dismissing here ends the loading state started by pd.show() below, whatever the response
        // holds.
        connector.getFriends(new FriendsResponseCallback() {
                @Override
                public void run(JSONObject response) {
                    pd.dismiss();
                    if (response != null) {
                        if (response.has("friends")) {//TODO handle friends
                            
                        }
                    }
                }
            });
        pd.show();
        


    }
    
    
    /**
     * Inactive actions (status Invited) are ignored; for a current friend, it requests that
     * friend's state from the server by id.
     */
    private void handleAction(Friend friend) {

        if (friend.action.active) {
            switch (friend.action.status) {
                case Friend: 
                    connector.getFriendState(friend.id, new ResponseCallback() {
                            @Override
                            public void run(String response, boolean success) {       
                            }
                        });
                    break;
                case Invited: 
                    break;
                case NotInvited: 
                    break;                
            }    
        }


             
    }
    
    private class TwitterFriendsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pd.show();            
        }        
    }

    private class FacebookFriendsButtonListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            pd.show();            
        }
    }

    /**
     * Each delivery replaces the whole adapter, since FriendsAdapter never notifies observers of
     * changes.
     */
    class FriendsCallback implements SNIntegrator.GetFriendsCallback  {

        @Override
        public void handleFriends(ArrayList<Friend> fr) {
            pd.dismiss();
            friendList.setAdapter(new FriendsAdapter(fr));            
        }
        
        
    }
    
    /**
     * Read-only adapter over a fixed list of friends; positions double as item ids, which holds
     * steady only because the list never changes.
     */
    private class FriendsAdapter implements ListAdapter {

        private ArrayList<Friend> friends;

        public FriendsAdapter(ArrayList<Friend> fr) {
            friends = fr;
            
        }
            
        
        @Override
        public int getCount() {
            // An empty list gives zero rows, and isEmpty then returns true.
            return friends.size();
        }

        @Override
        public Object getItem(int position) {
            return friends.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            // return 0 to render this view type for only option
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call without reusing convertView, using views from
            // the current activity.
            LayoutInflater inflater = (LayoutInflater) MtTycoonActivity.current
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        View layout = inflater.inflate(R.layout.friend_view,
                                       (ViewGroup) MtTycoonActivity.current.findViewById(R.id.root_friend));        
                
            // Final so the click listener below can capture this row's friend.
            final Friend friend = friends.get(position);
            
            ImageView view = (ImageView) layout.findViewById(R.id.friend_pic);

            TextView textViev = (TextView) layout.findViewById(R.id.friend_name);
            textViev.setText(friend.name);
              
            Button actionBtn = (Button) layout.findViewById(R.id.action_btn);
            actionBtn.setText(friend.action.name);
            // Each button hands its friend to handleAction, which does nothing unless the action
            // is active.
            actionBtn.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View arg0) {
                        handleAction(friend);
                    }
                });
            
            return layout;
        }
        
        @Override
        public int getViewTypeCount() {
            
            // return 1. therefore only 1 type of view will be rendered
            return 1;
        }
        @Override
        public boolean hasStableIds() {
            
            return true;
        }
        @Override
        public boolean isEmpty() {
            
            return friends.size() == 0;
        }
        /**
         * Observers are not kept, so new data can be shown only by setting a new adapter.
         */
        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            
        }
        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            
        }
        /**
         * With every row disabled, the rows themselves cannot be selected, but the buttons inside
         * them still receive clicks.
         */
        @Override
        public boolean areAllItemsEnabled() {
            
            return false;
        }
        @Override
        public boolean isEnabled(int position) {
            
            return false;
        }
        
    }
}
