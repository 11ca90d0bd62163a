package brasaria.android.channels.Google;

import android.content.Intent;
import android.content.res.Configuration;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import brasaria.android.callback.Brasaria_PaymentCallBack;
import brasaria.android.channels.FB_Play.Brasaria_FBPlay_Charging;
import brasaria.android.pay.Brasaria_Entry_Model;
import brasaria.android.pay.Brasaria_Statics;
import brasaria.tools.android.logs.Logs;

/**
 * Google Play billing. Pay buys the product Brasaria_Entry stored (Brasaria_Statics.mPayInfo
 * "propId") and answers Brasaria_Statics.mPaymentCallBack: PaymentSuccess(0, orderId, propId) once
 * the purchase is consumed, PaymentFail(billing response code, orderId or "", propId) otherwise.
 * Channel_Spreads also answers the product details (SkuDetails, SubsSkuDetails), the
 * pre-registration rewards (CheckGooglePreRegistrationCode, ConsumeGooglePreRegistrationCode) and
 * QueryInventoryPurchase, which completes purchases left unconsumed and tells the game's
 * Brasaria_CallBackListener.Brasaria_PayInventorySuccess.
 */
public class Brasaria_Google_Charging
{

	private static final String Log_Tag = "Google_Charging ==>";

	private BillingClient mBillingClient;
	/**
	 * Product details answered so far, by product id, as the store's JSON.
	 */
	private final Map<String, String> mSkuDetails = new LinkedHashMap<String, String>();
	/**
	 * The payment on show: its callback and product, kept from the moment Pay starts.
	 */
	private Brasaria_PaymentCallBack mPayCallBack;
	private String mPayPropId;

	public Brasaria_Google_Charging()
	{
	}

	public void Init()
	{
		mBillingClient = BillingClient.newBuilder(Brasaria_Entry_Model.mActivity)
				.setListener(mPurchasesUpdatedListener)
				.enablePendingPurchases()
				.build();
	}

	/**
	 * Starts the purchase of the stored product; false (Brasaria_Entry then reports the failure)
	 * when no product is named.
	 */
	public boolean Pay()
	{
		final String propId = Brasaria_Statics.mPayInfo.get("propId");
		if (Brasaria_Statics.IsNull(propId))
		{
			return false;
		}
		mPayCallBack = Brasaria_Statics.mPaymentCallBack;
		mPayPropId = propId;
		Logs.i("info", Log_Tag + "Pay " + Brasaria_Statics.mPayInfo);
		QuerySkuDetails(BillingClient.SkuType.INAPP, Arrays.asList(propId), new SkuDetailsResponseListener()
		{
			@Override
			public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
			{
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
				{
					PayFail(billingResult.getResponseCode());
					return;
				}
				if (skuDetailsList == null || skuDetailsList.isEmpty())
				{
					PayFail(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE);
					return;
				}
				BillingFlowParams params = BillingFlowParams.newBuilder()
						.setSkuDetails(skuDetailsList.get(0))
						.setObfuscatedAccountId(Brasaria_Entry_Model.getInstance().userInfo.getUserID())
						.build();
				BillingResult launch = mBillingClient.launchBillingFlow(Brasaria_Entry_Model.mActivity, params);
				if (launch.getResponseCode() != BillingClient.BillingResponseCode.OK)
				{
					PayFail(launch.getResponseCode());
				}
			}
		});
		return true;
	}

	public void Destroyed()
	{
		if (mBillingClient != null)
		{
			mBillingClient.endConnection();
		}
	}

	/**
	 * No order information reaches this channel.
	 */
	public boolean Analysis_ChargrInfo(JSONObject result)
	{
		return false;
	}

	/**
	 * The billing connection is opened by the first request that finds it closed.
	 */
	public void onStart()
	{
	}

	public void onResume()
	{
	}

	public void onPause()
	{
	}

	public void onStop()
	{
	}

	public void onRestart()
	{
	}

	public void onConfigurationChanged(Configuration newConfig)
	{
	}

	/**
	 * SkuDetails / SubsSkuDetails (product ids...): answers the details known so far as a JSON
	 * array, and asks the store for the products named; its answer goes out as spreads event
	 * "SkuDetails". CheckGooglePreRegistrationCode (goodId): spreads "1" when the reward is owned,
	 * "0" when not, "-1" when billing failed. ConsumeGooglePreRegistrationCode (goodId, roleId,
	 * roleName, serverId, addr, customParams): spreads "1" when the reward was consumed, "0" when
	 * there was none, "-1" when billing failed. QueryInventoryPurchase: completes purchases left
	 * unconsumed. Any other command answers "".
	 */
	public String Channel_Spreads(String... Params)
	{
		String command = Params[0];
		Logs.i("info", Log_Tag + "Channel_Spreads " + command);
		if (command.equals("SkuDetails") || command.equals("SubsSkuDetails"))
		{
			String type = command.equals("SkuDetails") ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS;
			List<String> skus = Arrays.asList(Params).subList(1, Params.length);
			String known = KnownSkuDetails(skus);
			if (!skus.isEmpty())
			{
				QuerySkuDetails(type, skus, new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
					{
						Brasaria_Statics.SendSpreads("SkuDetails", billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
								? SkuDetailsJson(skuDetailsList) : "");
					}
				});
			}
			return known;
		}
		else if (command.equals("CheckGooglePreRegistrationCode"))
		{
			CheckPreRegistration(Params.length > 1 ? Params[1] : "");
		}
		else if (command.equals("ConsumeGooglePreRegistrationCode"))
		{
			Logs.i("info", Log_Tag + "ConsumeGooglePreRegistrationCode " + Arrays.toString(Params));
			ConsumePreRegistration(Params.length > 1 ? Params[1] : "");
		}
		else if (command.equals("QueryInventoryPurchase"))
		{
			QueryInventory();
		}
		return "";
	}

	/**
	 * Billing answers through its own listeners, so results that land here belong to the Facebook
	 * share and game-request dialogs (request codes 64207 and 64210, which
	 * Brasaria_FBPlay_Charging does not route to Facebook): they are handed on.
	 */
	public void onActivityResultBrasariaPay(int requestCode, int resultCode, Intent data)
	{
		if (Brasaria_FBPlay_Charging.mBrasaria_FB_Charging != null)
		{
			Brasaria_FBPlay_Charging.mBrasaria_FB_Charging.onActivityResultBrasariaPay(requestCode, resultCode, data);
		}
	}

	private PurchasesUpdatedListener mPurchasesUpdatedListener = new PurchasesUpdatedListener()
	{
		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases)
		{
			Logs.i("info", Log_Tag + "onPurchasesUpdated " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
			if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK || purchases == null)
			{
				PayFail(billingResult.getResponseCode());
				return;
			}
			for (Purchase purchase : purchases)
			{
				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED)
				{
					Consume(purchase, mPayCallBack, mPayPropId);
				}
				else
				{
					// A pending payment is completed later by QueryInventoryPurchase.
					Logs.i("info", Log_Tag + "pending " + purchase.getOrderId());
				}
			}
		}
	};

	/**
	 * Consumes a bought product, then tells callBack (when there is one).
	 */
	private void Consume(final Purchase purchase, final Brasaria_PaymentCallBack callBack, final String propId)
	{
		ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
		mBillingClient.consumeAsync(params, new ConsumeResponseListener()
		{
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
			{
				Logs.i("info", Log_Tag + "consumed " + purchase.getOrderId() + " " + billingResult.getResponseCode());
				if (callBack == null)
				{
					return;
				}
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
				{
					callBack.Brasaria_PaymentSuccess(BillingClient.BillingResponseCode.OK, purchase.getOrderId(), propId);
				}
				else
				{
					callBack.Brasaria_PaymentFail(billingResult.getResponseCode(), purchase.getOrderId(), propId);
				}
			}
		});
	}

	private void PayFail(int code)
	{
		mPayCallBack.Brasaria_PaymentFail(code, "", mPayPropId);
	}

	private void CheckPreRegistration(final String goodId)
	{
		QueryPurchases(new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
			{
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
				{
					Brasaria_Statics.SendSpreads("CheckGooglePreRegistrationCode", "-1");
					return;
				}
				Brasaria_Statics.SendSpreads("CheckGooglePreRegistrationCode", FindPurchase(purchases, goodId) != null ? "1" : "0");
			}
		});
	}

	private void ConsumePreRegistration(final String goodId)
	{
		QueryPurchases(new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
			{
				if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
				{
					Brasaria_Statics.SendSpreads("ConsumeGooglePreRegistrationCode", "-1");
					return;
				}
				Purchase reward = FindPurchase(purchases, goodId);
				if (reward == null)
				{
					Brasaria_Statics.SendSpreads("ConsumeGooglePreRegistrationCode", "0");
					return;
				}
				ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(reward.getPurchaseToken()).build();
				mBillingClient.consumeAsync(params, new ConsumeResponseListener()
				{
					@Override
					public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
					{
						Brasaria_Statics.SendSpreads("ConsumeGooglePreRegistrationCode",
								billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK ? "1" : "-1");
					}
				});
			}
		});
	}

	/**
	 * Purchases the store still holds unconsumed (a payment cut short) are consumed; the game hears
	 * of each through Brasaria_PayInventorySuccess (product id, the store's purchase JSON).
	 */
	private void QueryInventory()
	{
		QueryPurchases(new PurchasesResponseListener()
		{
			@Override
			public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases)
			{
				Logs.i("info", Log_Tag + "QueryInventoryPurchase " + billingResult.getResponseCode() + " " + purchases.size());
				for (final Purchase purchase : purchases)
				{
					if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED)
					{
						continue;
					}
					ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
					mBillingClient.consumeAsync(params, new ConsumeResponseListener()
					{
						@Override
						public void onConsumeResponse(BillingResult billingResult, String purchaseToken)
						{
							Logs.i("info", Log_Tag + "inventory consumed " + purchase.getOrderId() + " " + billingResult.getResponseCode());
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK)
							{
								Brasaria_Statics.mCallBackListener.Brasaria_PayInventorySuccess(purchase.getSkus().get(0), purchase.getOriginalJson());
							}
						}
					});
				}
			}
		});
	}

	private Purchase FindPurchase(List<Purchase> purchases, String sku)
	{
		for (Purchase purchase : purchases)
		{
			if (purchase.getSkus().contains(sku))
			{
				return purchase;
			}
		}
		return null;
	}

	private void QueryPurchases(final PurchasesResponseListener listener)
	{
		WhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				mBillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, listener);
			}
		});
	}

	/**
	 * The details the store answers are also kept for the SkuDetails commands.
	 */
	private void QuerySkuDetails(final String type, final List<String> skus, final SkuDetailsResponseListener listener)
	{
		WhenReady(new Runnable()
		{
			@Override
			public void run()
			{
				SkuDetailsParams params = SkuDetailsParams.newBuilder().setSkusList(skus).setType(type).build();
				mBillingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener()
				{
					@Override
					public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList)
					{
						if (skuDetailsList != null)
						{
							for (SkuDetails details : skuDetailsList)
							{
								mSkuDetails.put(details.getSku(), details.getOriginalJson());
							}
						}
						listener.onSkuDetailsResponse(billingResult, skuDetailsList);
					}
				});
			}
		});
	}

	/**
	 * Runs task once billing is connected, connecting first when it is not. A failed connection
	 * still runs it: the billing request then answers the failure itself.
	 */
	private void WhenReady(final Runnable task)
	{
		if (mBillingClient.isReady())
		{
			task.run();
			return;
		}
		mBillingClient.startConnection(new BillingClientStateListener()
		{
			@Override
			public void onBillingSetupFinished(BillingResult billingResult)
			{
				Logs.i("info", Log_Tag + "billing setup " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage());
				task.run();
			}

			@Override
			public void onBillingServiceDisconnected()
			{
				Logs.i("info", Log_Tag + "billing disconnected");
			}
		});
	}

	/**
	 * The known details of the products named (all known ones when none is named), as a JSON
	 * array of the store's JSON.
	 */
	private String KnownSkuDetails(List<String> skus)
	{
		JSONArray array = new JSONArray();
		for (Map.Entry<String, String> details : mSkuDetails.entrySet())
		{
			if (skus.isEmpty() || skus.contains(details.getKey()))
			{
				try
				{
					array.put(new JSONObject(details.getValue()));
				} catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}
		return array.toString();
	}

	private String SkuDetailsJson(List<SkuDetails> skuDetailsList)
	{
		JSONArray array = new JSONArray();
		for (SkuDetails details : skuDetailsList)
		{
			try
			{
				array.put(new JSONObject(details.getOriginalJson()));
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		return array.toString();
	}
}
