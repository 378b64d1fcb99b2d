/*
 * Holds the data for one event: the sender object, and the enum of event kinds that Trigger uses
 * as keys for its listener lists. The enum constant picks which listeners run, and the event
 * object carries the payload.
 */
package com.elravo.enchantedrealm.models;

public class TriggerEvent {
	/**
	 * Set once in the constructor. It is null when an event is pushed with the type-only
	 * Trigger.push.
	 */
	private final Object sender;

	public TriggerEvent(Object sender) {
		this.sender = sender;
	}
	
	public Object getSender() {
		return this.sender;
	}

	/**
	 * Trigger keeps one listener list for each constant, so a listener receives only the kinds it
	 * attached to. handleEvent is passed the constant along with the event, so one listener
	 * attached to several kinds can tell them apart.
	 */
	public enum type {
		unknown,
		frameRendered,
        statChange,
		invalidateItem,
		pointerUp,
        scaleView,
		pointerUpAt,
        panView,
		AssetFromInv,
		bill,
		bill_purchased,
		app_loaded,
		quest_start,
		quest_progress,
		quest_complete,
		quest_reward,
		tier_start,
		tier_complete,
		pointerShift,
		pointerRelease,
		newCollectionItem,
		tycoonDoubleTap,
		boostActivated,
		boostDeactivated,
		openWindow,
		openAlertWindow,
		openStore,
		openWindowQuestStatus,
		openWindowQuestReward,
		openWindowTier,
		atlasReady,
		statNotEnough,
		costDrop,
		actionBuild,
		actionRepair,
		actionCollect,
		openWindowInventory,
		openWindowFriends,
		openLevelUpWindow,
		serverError,
		lvlUp,
		openGreetingsWindow,
		openGivenCollection,
		takeScreenshot,
		billing_unaivalable,
		promo_got_reward,
		promo_was_used,
		quest_reward_window_shown,
		tutorialProgress,
		openActiveQuestBook,
		questAlterState,
		collectionCharged,
		fling,
		actionCutTree,
		offerwall_was_used,
		offerwall_offer_show,
		confirmOpenGivenCollection,
		startDownloadAssets,
		openBank,
		bankActionBuy,
		bankResultFail,
		bankResultSuccess,
		buyWithGold,
		buyWithReal,
		spendRealReal,
		gameClearCache,
		newVersionAvailable,
		revardVersionUpdate,
		checkPurchase,
	}; 
}
