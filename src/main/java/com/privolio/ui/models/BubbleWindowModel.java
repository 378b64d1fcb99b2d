/*
 * Drives a speech-bubble window that plays quest dialog entries, each with a message, a character
 * portrait, optional button labels and optional fireworks. With a quest, the close button steps
 * through the entries in order. After the last entry it closes and pushes the configured event
 * with the quest. Without a quest, only the first entry is shown and close just closes. The yes
 * and no buttons run the optional accept and decline actions, then close. Closing also moves the
 * tutorial forward from two of its steps and clears the quest's flag for the dialog kind.
 */
package com.privolio.ui.models;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.elravo.enchantedrealm.MtApplication;
import com.elravo.enchantedrealm.MtTycoonActivity;
import com.elravo.enchantedrealm.models.Quest;
import com.elravo.enchantedrealm.models.QuestDialog;
import com.elravo.enchantedrealm.models.QuestManager;
import com.elravo.enchantedrealm.models.Trigger;
import com.elravo.enchantedrealm.models.TriggerEvent;
import com.elravo.enchantedrealm.render.Fireworks;
import com.privolio.ui.GdxImageMt;
import com.privolio.ui.windows.BubbleWindow;

import java.util.ArrayList;

public class BubbleWindowModel extends WindowModel {

    private String charName;
    private BubbleWindow root;
    private ArrayList<QuestDialog> dialog;
    /**
     * Replaced by a new list on each setChar call.
     */
    private ArrayList<GdxImageMt> mentorParts = new ArrayList<GdxImageMt>(3);
    private Quest quest;
    private int currDialog = 0;
    private TriggerEvent.type closeEvntType = TriggerEvent.type.unknown;
    BubbleShowType callType = BubbleShowType.unknown;
    private Runnable acceptor;
    private Runnable decliner;

    /**
     * The only constructor that sets a quest, close event and dialog kind. The others leave quest
     * null, so they skip the tutorial and flag updates in onClose.
     */
    public BubbleWindowModel(SpriteBatch batch, Quest qst, ArrayList<QuestDialog> dlg, TriggerEvent.type evntType, BubbleShowType type1) {
        super(batch);
        dialog = dlg;
        quest = qst;
        closeEvntType = evntType;
        callType = type1;
    }

    public BubbleWindowModel(SpriteBatch batch, QuestDialog dlg) {
        super(batch);
        dialog = new ArrayList<QuestDialog>();
        dialog.add(dlg);
    }

    public BubbleWindowModel(SpriteBatch batch, QuestDialog dlg, Runnable acceptor) {
        super(batch);
        dialog = new ArrayList<QuestDialog>();
        dialog.add(dlg);
        this.acceptor = acceptor;
    }

    public BubbleWindowModel(SpriteBatch batch, QuestDialog dlg, Runnable onAccept, Runnable onDecline) {
        super(batch);
        dialog = new ArrayList<QuestDialog>();
        dialog.add(dlg);
        this.acceptor = onAccept;
        this.decliner = onDecline;
    }

    public BubbleWindowModel(SpriteBatch batch, ArrayList<QuestDialog> dlg) {
        super(batch);
        dialog = dlg;
    }

    public enum BubbleShowType {
        unknown,
        start_dialog,
        reward_dialog,
        end_dialog;
    }

    public void onCreate() {
        super.onCreate();

        root = (BubbleWindow) getRoot();

        if(quest != null) {
            createDialog(currDialog);

            root.close.addCallback(new Runnable() {
                @Override
                public void run() {
                    currDialog++;
                    // Entries are shown in turn: with 3 entries, the first two presses show
                    // entries 1 and 2, and the third press closes.
                    if(currDialog <= dialog.size() - 1) {
                        createDialog(currDialog);
                    } else {
                        onClose();
                        Trigger.push(closeEvntType, new TriggerEvent(quest));
                    }
                }
            });
        } else {
            createDialog(currDialog); //currDialog == 0
            root.close.addCallback(new Runnable() {
                @Override
                public void run() {
                    onClose();
                }
            });
        }

        // The yes/no buttons are wired when any entry uses them.
        if (hasAnyYesno()) {
            // With no decliner or acceptor set, the button only closes.
            root.btn_no.addCallback(new Runnable() {
                @Override
                public void run() {
                    if(decliner != null)
                        decliner.run();

                    onClose();
                }
            });

            root.btn_yes.addCallback(new Runnable() {
                @Override
                public void run() {
                    if(acceptor != null)
                        acceptor.run();

                    onClose();
                }
            });
        }
    }

    public void createDialog(int dlgID){
        // Set per entry, so an entry without yes/no hides buttons an earlier entry showed.
        if (dialog.get(dlgID).hasYesno()) {
            root.btn_yes.setText(dialog.get(dlgID).btn_yes_txt);
            root.btn_no.setText(dialog.get(dlgID).btn_no_txt);
            root.btn_no.setVisible(true);
            root.btn_yes.setVisible(true);
        } else {
            root.btn_no.setVisible(false);
            root.btn_yes.setVisible(false);
        }

        // Null or empty button text hides the close button; the other branch only sets its label.
        if (dialog.get(dlgID).btn_txt!=null && dialog.get(dlgID).btn_txt.length()>0) {
            root.close.setText(dialog.get(dlgID).btn_txt);
        } else {
            root.close.setVisible(false);
        }

        // A null message leaves the previous entry's text in place.
        if (dialog.get(dlgID).msg_txt!=null) {
            String m =  dialog.get(dlgID).msg_txt+"";
            m.replace("&","&amp;");
            root.message.setHtml(m);
        }

        if(dialog.get(dlgID).character!=null) {
            setChar(dialog.get(dlgID).character);
        } else {
            // Entries without a character fall back to "princess".
            setChar("princess");
        }


        boolean showFireworks = dialog.get(dlgID).with_fireworks;
        // Fireworks hide the window and are started with root.
        if(showFireworks) {
            root.setVisible(false);
            Fireworks fw = new Fireworks();
            fw.start(root);
        }
    }

    private boolean hasAnyYesno() {
        for (QuestDialog d : dialog) {
            if (d.hasYesno()) return true;
        }
        return false;
    }

    /**
     * Looks up each sprite path listed for the id. Paths the library can't find are skipped, so
     * the portrait may have fewer parts than listed.
     */
    private void setChar(String id) {
        this.charName = id;
        String[] parts = BubbleWindow.mentors.get(id);
        mentorParts = new ArrayList<GdxImageMt>();
        for (String url : parts) {
            TextureAtlas.AtlasSprite as = MtApplication.getInstance().lib.getAtlasSprite(url);
            if (as != null) {
                mentorParts.add(new GdxImageMt(as,batch));
            }
        }
        root.character.setImages(mentorParts);
    }

    public void onClose() {
        super.onClose();

        MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);

        // advance tutorial steps
        if (quest !=null && QuestManager.tutorialStep != QuestManager.Tutorial.unknown) {
            if( QuestManager.tutorialStep == QuestManager.Tutorial.step_0) {
                QuestManager.tutorialStep =
                        QuestManager.Tutorial.step_0_0;
                Trigger.push(TriggerEvent.type.tutorialProgress);
            } else if(QuestManager.tutorialStep == QuestManager.Tutorial.step_1) {
                QuestManager.tutorialStep = QuestManager.Tutorial.step_1_0;
                Trigger.push(TriggerEvent.type.tutorialProgress);
            }
        }

        if (quest != null){
            // Clears just the flag for this bubble's kind; unknown clears none.
            if (callType == BubbleShowType.start_dialog) {
                quest.needToShowStartDialog = false;
            } else if(callType == BubbleShowType.reward_dialog) {
                quest.needToShowRewardDialog = false;
            } else if(callType == BubbleShowType.end_dialog){
                quest.needToShowEndDialog = false;
            }
        }
        MtTycoonActivity.getCurrent().viewport.UI.closeWindow(root);
    }
}
