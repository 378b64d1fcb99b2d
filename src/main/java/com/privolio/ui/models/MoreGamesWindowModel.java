/*
 * Lists other games in a scrollable vertical column, one widget per game, under a localized title.
 * The close button calls onClose, which runs the base close and then the root's close.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.integration.OtherGame;
import com.privolio.ui.widgets.OtherGameWidget;
import com.privolio.ui.windows.MoreGamesWindow;

import de.matthiasmann.twl.BoxLayout;

import java.util.LinkedList;

import net.hockeyapp.android.R;

public class MoreGamesWindowModel extends WindowModel {
    MoreGamesWindow root;
    LinkedList<OtherGame> games;
    public MoreGamesWindowModel(SpriteBatch batch, LinkedList<OtherGame> games) {
        super(batch);

        this.games = games;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.root = (MoreGamesWindow) getRoot();
        root.title.setText(i18n.getString(R.string.more_games_window_title));
        root.close.addCallback(new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        });
        populateUI();
    }

    private void populateUI(){
        // A null list leaves the scroller's content untouched; an empty list sets an empty layout.
        if(null != games) {
            BoxLayout items = new BoxLayout(BoxLayout.Direction.VERTICAL);
            items.setTheme("");
            // Negative spacing makes neighbouring game widgets overlap by 5 pixels.
            items.setSpacing(-5);
            for (OtherGame game : games) {
                OtherGameWidget widget = new OtherGameWidget(game, root);
                // Each widget is given the scroller as its parent scroll, as well as being added
                // to the layout.
                widget.setParentScroll(root.items_scroller);
                items.add(widget);
            }
            root.items_scroller.setContent(items);
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        this.root.onClose();
    }
}
