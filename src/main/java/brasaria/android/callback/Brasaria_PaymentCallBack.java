/*
 * Each method gets a result code and the ssid and pbid strings of that payment.
 */
package brasaria.android.callback;

/**
 * Payment results of one Brasaria_Pay call.
 */
public interface Brasaria_PaymentCallBack
{

	public void Brasaria_PaymentSuccess(int code, String ssid, String pbid);

	public void Brasaria_PaymentFail(int code, String ssid, String pbid);

	public void Brasaria_OrderSuccess(int code, String ssid, String pbid);
}
