/*
 * Shows release notes for the version given at construction, read from the "news" object of the
 * item library's root JSON and keyed by that version. It sets the subtitle, the description and a
 * horizontal row of item tiles. Tapping a tile closes the news window and opens a buy window for
 * that asset. A missing version entry, or any exception during setup, closes the window at once.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.ItemLibrary;
import com.elravo.enchantedrealm.types.ItemFactory;
import com.elravo.enchantedrealm.types.ItemSettings;
import com.elravo.enchantedrealm.util.i18n;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.widgets.LotWidget;
import com.privolio.ui.widgets.TWindow;
import com.privolio.ui.windows.BuyWindow;
import com.privolio.ui.windows.NewsWindow;

import de.matthiasmann.twl.BoxLayout;
import de.matthiasmann.twl.Widget;

import java.util.ArrayList;

import net.hockeyapp.android.R;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsWindowModel extends WindowModel {
    private NewsWindow root;
    private ArrayList<String> itemNames = new ArrayList<String>();
    private String version;

    public NewsWindowModel(SpriteBatch batch, String version) {
        super(batch);
        this.version = version;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ItemLibrary lib = MtApplication.getInstance().lib;
        try {
            this.root = (NewsWindow) getRoot();
            // optJSONObject returns null for a missing key; a missing "news" object makes the
            // chained call throw, which the catch below handles by closing.
            JSONObject news = lib.getRoot().optJSONObject("news").optJSONObject(this.version);
            if(null == news) {
                this.onClose();
                return;
            }
            root.title.setText(i18n.getString(R.string.news));
            root.setDescrText(news.optString("subtitle"));
            root.setInfoText(news.optString("descr"));

            JSONArray itemNamesSrc = news.optJSONArray("items");
            if(null != itemNamesSrc && itemNamesSrc.length() > 0){
                for(int i = 0; i < itemNamesSrc.length(); i++) {
                    // Elements are taken in array order; optString turns a non-string element into
                    // its string form.
                    this.itemNames.add(itemNamesSrc.optString(i));
                }
            }

            root.close.addCallback(new Runnable() {
                @Override
                public void run() {
                    onClose();
                }
            });

            populateItemList();
        } catch (Exception ex) {
            this.onClose();
        }
    }

    @Override
    public void onClose() {
        super.onClose();
        this.root.onClose();
    }

    private void populateItemList() {
        BoxLayout items = new BoxLayout(BoxLayout.Direction.HORIZONTAL);
        items.setTheme("");
        // Negative spacing overlaps adjacent tiles by 10 pixels.
        items.setSpacing(-10);

        for (final String asset : this.itemNames) {
            addItem(items, asset);
        }
        // Gaps are added only when at least one tile exists; each one is at least 25 wide, padding
        // both ends of the row.
        if(items.getNumChildren() != 0) {
            Widget leftGap = new Widget();
            leftGap.setTheme("");
            leftGap.setVisible(true);
            leftGap.setMinSize(25, 0);
            items.insertChild(leftGap, 0);

            Widget rightGap = new Widget();
            rightGap.setTheme("");
            rightGap.setVisible(true);
            rightGap.setMinSize(25, 0);
            items.add(rightGap);
        }
        root.items_scroller.setContent(items);
    }

    private void addItem(BoxLayout items, final String asset) {
        final ItemSettings item = ItemFactory.getAsset(asset);
        final LotWidget lotWidget = new LotWidget("/quest_item");
        // item.name is read without a null check, so an unknown asset throws here and the catch in
        // onCreate closes the window.
        lotWidget.setTitle(item.name);
        lotWidget.addCallback(new Runnable() {
            public void run() {
                onClose();
                // The buy window is built with the current activity's UI batch and viewport rather
                // than this model's batch.
                TWindow shop = new BuyWindow(new BuyWindowModel(MtTycoonActivity.getCurrent().viewport.UI.getBatch(), asset, MtTycoonActivity.getCurrent().viewport));
                MtTycoonActivity.getCurrent().viewport.UI.showWindow(shop);
            }
        });


        TextureAtlas.AtlasSprite i = ItemFactory.getIcon(item);
        lotWidget.setIcon(new GdxImageMt(i, batch));

        lotWidget.setParentScroll(root.items_scroller);
        items.add(lotWidget);
    }

}
