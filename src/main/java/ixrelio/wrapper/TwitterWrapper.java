/*
 * Holds one shared Twitter session and a pending share in static fields, and uses them to open a
 * tweet composer with an app card. init sets up Fabric with the auth config, reads the store ids
 * and device flags from the promote info, and restores any active session. post records the parent
 * activity and content. With no session, post starts HelperActivity to check login, and
 * loginComplete later stores the session and finishes the pending post. Otherwise post goes
 * straight to ensurePost.
 */
package ixrelio.wrapper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.Card;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import io.fabric.sdk.android.Fabric;

import ixrelio.activity.HelperActivity;
import ixrelio.common.ShareParam;
import ixrelio.protocol.PromoteInfoDetail;

public class TwitterWrapper {
	/**
	 * Stays null until init finds an active session or loginComplete supplies one; post branches
	 * on it.
	 */
	private static TwitterSession session = null;

	/**
	 * These two are not reset after posting, so each later loginComplete reopens the composer for
	 * the last shared content.
	 */
	private static Activity postParentActivity = null;
	private static ShareParam shareContent = null;

	private static String packageName;
	private static String appId;
	private static boolean useIPhone;
	private static boolean useIPad;

	private static final String API_KEY = "YOUR_TWITTER_API_KEY";
	private static final String BUILD_SECRET = "YOUR_TWITTER_API_SECRET";

	public static void loginComplete(TwitterSession session) {

		TwitterWrapper.session = session;

		if(postParentActivity != null){
			ensurePost();
		}

	}

	public static void init(Context context, PromoteInfoDetail items) {

		TwitterAuthConfig authConfig =
				new TwitterAuthConfig(API_KEY,BUILD_SECRET);

		Fabric.with(context,new Twitter(authConfig));

		packageName = items.Shares.AppPackageName;
		appId = items.Shares.AppleID;
		// Only a case-insensitive "true" enables a device, so "TRUE" gives true and "yes" gives
		// false.
		useIPhone = items.Twitter.iPhone.equalsIgnoreCase("true");
		useIPad = items.Twitter.iPad.equalsIgnoreCase("true");

		// Fabric.with must run before this line so that the session manager is available.
		session = Twitter.getSessionManager().getActiveSession();
	}

	static void post(Activity parent, ShareParam contentProvider) {
		postParentActivity = parent;
		shareContent = contentProvider;

		if(session == null) {
			login(postParentActivity);
		} else {
			ensurePost();
		}
	}

	private static void login(Activity parent) {
		if(session == null) {
			Intent i = new Intent();
			i.setClass(parent, HelperActivity.class);
			i.putExtra("execute", HelperActivity.HelpAction.CHECK_TWITTER_LOGIN);
			parent.startActivity(i);
		}
	}

	private static void ensurePost() {
		if (postParentActivity != null && shareContent != null) {

			// A disabled device gets a null id, so with useIPhone true and useIPad false only the
			// iPhone id is set to appId.
			Card card = new Card.AppCardBuilder(postParentActivity)
					.imageUri(shareContent.getLocalImgUri())
					.googlePlayId(packageName)
					.iPhoneId((useIPhone ? appId : null))
					.iPadId((useIPad ? appId : null))
					.build();

			// Create the composer intent
			final Intent intent = new ComposerActivity.Builder(postParentActivity)
					.session(session)
					.card(card)
					.hashtags("#DrariNor")
					.createIntent();

			postParentActivity.startActivity(intent);
		}
	}
}
