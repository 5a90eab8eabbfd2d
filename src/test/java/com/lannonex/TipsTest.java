/*
 * Tests the tips screens and in-app buying against the test server and, where needed, a
 * StandInStore bound as the store's billing service. Categories 1 and 2 are free and open their
 * lists; 3 and 4 show a lock and their tips are refused. Buying with no store, buying from
 * StandInStore, and an owned purchase that does not verify must all leave the lock, the app's
 * purchased items and the server's tipsActivated flag unchanged.
 */
package com.lannonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.StandInStore;
import com.example.mop.R;
import com.lannonex.Views.EllipsizingTextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class TipsTest extends AppTestCase {

	/** Puts the stand-in store on the device, as the store app would be. */
	private static StandInStore installStore() {
		StandInStore store = new StandInStore();
		// The package manager entry makes the bind intent resolve, and the shadow application then
		// hands back this store object as the bound service, so the app talks to this instance.
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo info = new ResolveInfo();
		info.serviceInfo = new ServiceInfo();
		info.serviceInfo.packageName = "com.android.vending";
		info.serviceInfo.name = StandInStore.class.getName();
		shadowOf(context().getPackageManager()).addResolveInfoForIntent(bind, info);
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", StandInStore.class.getName()), store);
		return store;
	}

	private static PleasureTipsActivity tips() {
		PleasureTipsActivity activity = Robolectric.buildActivity(PleasureTipsActivity.class).setup().get();
		// Waits until the loading layout is gone, so the category rows are filled before the test
		// reads them.
		waitFor(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
		return activity;
	}

	@Test
	public void freeTipsOpenTheirListAndLockedOnesShowTheLock() {
		signIn();
		PleasureTipsActivity activity = tips();
		int[] names = {R.id.pleasure_tip_1_name, R.id.pleasure_tip_2_name, R.id.pleasure_tip_3_name, R.id.pleasure_tip_4_name};
		int[] locks = {R.id.pleasure_tip_1_disable_layout, R.id.pleasure_tip_2_disable_layout, R.id.pleasure_tip_3_disable_layout,
				R.id.pleasure_tip_4_disable_layout};
		String[] expected = {"Flirting", "Dating", "Safety", "Advanced"};
		for (int i = 0; i < 4; i++) {
			assertEquals(expected[i], text(activity, names[i]));
			// Indexes 0 and 1 are free and hide their lock layouts; 2 and 3 must show them.
			assertEquals(i < 2 ? View.GONE : View.VISIBLE, activity.findViewById(locks[i]).getVisibility());
		}

		activity.findViewById(R.id.pleasure_tip_1).performClick();
		Intent listIntent = shadowOf(activity).getNextStartedActivity();
		// The intent from the click builds the list activity, so its extras decide which category
		// loads.
		PleasureTipListActivity list = Robolectric.buildActivity(PleasureTipListActivity.class, listIntent).setup().visible().get();
		assertEquals("Flirting", list.getActionBar().getTitle());
		ListView tipsList = (ListView) list.findViewById(R.id.places_listview);
		// The adapter fills only after the server answers; category 1 must then hold two tips.
		waitFor(() -> tipsList.getAdapter().getCount() == 2);
		View row = tipsList.getAdapter().getView(0, null, tipsList);
		assertEquals("Smile first", text(row, R.id.pleasure_tip_name_textview));
		EllipsizingTextView tip = (EllipsizingTextView) row.findViewById(R.id.pleasure_tip_description_text);
		assertTrue(tip.getText().toString().startsWith("A smile opens more doors"));
		// The description is cut at four lines with an ellipsis at the end.
		assertEquals(4, tip.getMaxLines());
		assertEquals(TextUtils.TruncateAt.END, tip.getEllipsize());
		ImageView image = (ImageView) row.findViewById(R.id.pleasure_tip_image);
		waitFor(() -> image.getDrawable() != null);
		// Rebinding row 0's view for position 1 puts the second tip into the same ImageView, which
		// must then hold the ic_launcher drawable.
		tipsList.getAdapter().getView(1, row, tipsList);
		assertEquals(R.drawable.ic_launcher, shadowOf(image.getDrawable()).getCreatedFromResId());
	}

	@Test
	public void lockedTipsTipListFailsWithRetryMessage() {
		signIn();
		// A caller without activated tips gets 403 from the server for a category whose show flag
		// is 0, and the app must turn that into the retry toast.
		Intent intent = new Intent(context(), PleasureTipListActivity.class).putExtra("categoryId", "3").putExtra("categoryName", "Safety");
		PleasureTipListActivity list = Robolectric.buildActivity(PleasureTipListActivity.class, intent).setup().get();
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals(list.getString(R.string.msg_something_wrong_try_later), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void buyingWithoutAStoreFailsAndUnlocksNothing() {
		String token = signIn();
		PleasureTipsActivity activity = tips();
		activity.findViewById(R.id.pleasure_tip_4_disable_layout).performClick();
		// With no billing service to bind, the click fails at once with a toast starting with the
		// retry text.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.msg_something_wrong_try_later)));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pleasure_tip_4_disable_layout).getVisibility());
		assertTrue(activity.getPurchasedItems().isEmpty());
		assertFalse(server.callers.get(token).tipsActivated);
	}

	@Test
	public void buyingFromTheStandInStoreEndsUnpaid() {
		String token = signIn();
		installStore();
		PleasureTipsActivity activity = tips();
		waitFor(() -> true);
		activity.findViewById(R.id.pleasure_tip_4_disable_layout).performClick();
		// No toast here: the purchase starts without an error, yet nothing is unlocked afterwards.
		assertNull(ShadowToast.getLatestToast());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.pleasure_tip_4_disable_layout).getVisibility());
		assertTrue(activity.getPurchasedItems().isEmpty());
		assertFalse(server.callers.get(token).tipsActivated);
	}

	@Test
	public void ownedPurchaseThatDoesNotVerifyIsNotSavedAtStart() {
		String token = signIn();
		chooseCity("1", "Bangkok");
		// The store reports product "4" as owned, but with data that does not verify, so the
		// splash must neither save it nor activate tips on the server.
		installStore().markOwned("4", "{\"productId\":\"4\",\"purchaseState\":0}", "bm90IGEgc2lnbmF0dXJl");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		waitForStarted(splash);
		// Success means nothing happens, so there is no event to wait for; the test waits a fixed
		// second instead.
		long end = System.currentTimeMillis() + 1000;
		waitFor(() -> System.currentTimeMillis() > end);
		assertTrue(splash.getPurchasedItems().isEmpty());
		assertFalse(server.callers.get(token).tipsActivated);
	}

	@Test
	public void getMoreListsBothPackagesAndBuyingEndsUnpaid() {
		signIn();
		installStore();
		GetMoreActivity activity = Robolectric.buildActivity(GetMoreActivity.class).setup().get();
		waitFor(() -> true);
		// Both buttons must read Buy before and after the click, with no toast in between.
		for (int button : new int[] {R.id.get_more_tips_button, R.id.get_more_extra_content_button}) {
			assertEquals(activity.getString(R.string.gen_buy), text(activity, button));
			activity.findViewById(button).performClick();
			assertNull(ShadowToast.getLatestToast());
			assertEquals(activity.getString(R.string.gen_buy), text(activity, button));
		}
		assertTrue(activity.getPurchasedItems().isEmpty());
	}
}
