package plasma.editor.ver2.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Spinner;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import com.android.vending.billing.StandInBillingService;

import plasma.editor.ver2.DonateItem;
import plasma.vector.editor.app.common.R;
import plasma.vector.editor.app.ver2.EditorApp;
import plasma.vector.editor.app.ver2.ProVectorEditorActivity;

@RunWith(RobolectricTestRunner.class)
public class DonateTest {
	/**
	 * Bound by bindStore. Its consumedToken is read to see whether a purchase token was consumed.
	 */
	private StandInBillingService store;
	/**
	 * Set in openDonate, and used to inspect intent sender requests and toasts.
	 */
	private ProVectorEditorActivity activity;

	@After
	public void unpaid() {
		// paid is static, so it is reset after every test to keep a paid state from reaching the
		// next one.
		StandInBillingService.paid = false;
	}

	private void bindStore() {
		store = new StandInBillingService(RuntimeEnvironment.getApplication());
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				new ComponentName("com.android.vending", "StandIn"), store);
	}

	/** As the user: the about page opens at first start, and its Donate button opens the dialog. */
	private Dialog openDonate() throws Exception {
		activity = EditorApp.start();
		Dialog help = EditorApp.latestDialog();
		// Fires the WebView client's callbacks for a successful page load, which Robolectric does
		// not do by itself, before Donate is clicked.
		shadowOf((WebView) help.findViewById(R.id.helpWebView)).performSuccessfulPageLoadClientCallbacks();
		EditorApp.click(help.findViewById(R.id.donateBtn));
		// The donate dialog is taken as the last dialog shown after the click.
		return EditorApp.latestDialog();
	}

	private static void await(Callable<Boolean> condition) throws Exception {
		// Checks the condition, then settles, at most 10 times. It returns quietly even when the
		// condition never held, so callers assert after it.
		for (int i = 0; i < 10 && !condition.call(); i++) {
			EditorApp.settle();
		}
	}

	private Spinner listed(Dialog donate) throws Exception {
		final Spinner list = (Spinner) donate.findViewById(R.id.mi_donate_list);
		// The list is filled only after the dialog has fetched the items, so the wait ends once
		// any item is present.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return list.getCount() > 0;
			}
		});
		return list;
	}

	@Test
	public void listsTheSevenItemsAndChoosingOneBuysNothing() throws Exception {
		bindStore();
		Dialog donate = openDonate();
		Spinner list = listed(donate);
		// Seven items. The first shows donate_001 and the last has the id donate_050.
		assertEquals(7, list.getCount());
		assertEquals("donate_001", ((DonateItem) list.getItemAtPosition(0)).txt);
		assertEquals("donate_050", ((DonateItem) list.getItemAtPosition(6)).id);

		// With paid false, confirming the item at index 3 must start no purchase request, show no
		// thanks toast and consume no token.
		list.setSelection(3);
		EditorApp.click(donate.findViewById(R.id.dialogOkBtn));
		EditorApp.settle();
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertFalse(ShadowToast.showedToast(activity.getString(R.string.donate_thanks)));
		assertNull(store.consumedToken);
	}

	@Test
	public void paidPurchaseThanksAndIsConsumed() throws Exception {
		bindStore();
		StandInBillingService.paid = true;
		Dialog donate = openDonate();
		listed(donate).setSelection(2);
		EditorApp.click(donate.findViewById(R.id.dialogOkBtn));
		// The purchase request is what the test answers next, and its requestCode is passed back
		// unchanged.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(activity).getLastIntentSenderRequest() != null;
			}
		});
		ShadowActivity.IntentSenderRequest buy = shadowOf(activity).getLastIntentSenderRequest();

		// Response code 0 and purchase data carrying purchaseToken t1, so the check below expects
		// exactly t1 to be consumed.
		Intent bought = new Intent().putExtra("RESPONSE_CODE", 0).putExtra("INAPP_DATA_SIGNATURE", "")
				.putExtra("INAPP_PURCHASE_DATA", "{\"orderId\":\"o1\",\"productId\":\"donate_003\","
						+ "\"purchaseToken\":\"t1\",\"developerPayload\":\"developerPayload\"}");
		shadowOf(activity).callOnActivityResult(buy.requestCode, Activity.RESULT_OK, bought);
		// Both the consumption and the toast must happen, and they may do so in either order.
		await(new Callable<Boolean>() {
			public Boolean call() {
				return store.consumedToken != null && ShadowToast.showedToast(activity.getString(R.string.donate_thanks));
			}
		});
		assertTrue(ShadowToast.showedToast(activity.getString(R.string.donate_thanks)));
		assertEquals("t1", store.consumedToken);
	}

	@Test
	public void withNoStoreTheDialogSaysThereIsNoData() throws Exception {
		// No bindStore here, so the app finds no billing service to bind.
		final Dialog donate = openDonate();
		await(new Callable<Boolean>() {
			public Boolean call() {
				return donate.findViewById(R.id.donate_err_nodata).getVisibility() == View.VISIBLE;
			}
		});
		assertEquals(View.VISIBLE, donate.findViewById(R.id.donate_err_nodata).getVisibility());
		// The error view replaces the item list instead of appearing beside it.
		assertEquals(View.GONE, donate.findViewById(R.id.mi_donate_list).getVisibility());
	}
}
