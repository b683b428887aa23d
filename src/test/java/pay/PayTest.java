/*
 * Robolectric tests that feed Pay.startPay server replies and call Pay.startJsPay, then check
 * which intent is launched and which toast is shown. The Alipay test points Config.NO_ALI_CALLBACK
 * at a local CountAliServer so the reported order number can be read back. It then installs the
 * Alipay package and checks that the same reply now opens pay_url.
 */
package pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import config.Config;
import stubs.CountAliServer;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	/**
	 * JUnit makes a new PayTest for each test method, so each test gets its own set-up Activity.
	 */
	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	@Test
	public void type2OpensPayUrl() {
		Pay.startPay(activity, "{\"status\":\"0\",\"type\":2,\"pay_url\":\"https://pay.example/2\"}");
		assertOpened("https://pay.example/2");
	}

	@Test
	public void alipayTypeOpensPayUrlOnlyWhenAlipayIsInstalled() throws Exception {
		String reply = "{\"status\":\"0\",\"type\":3,\"out_order_no\":\"A 3\",\"pay_url\":\"alipays://pay\"}";
		CountAliServer gateway = new CountAliServer();
		// Set before startPay so the order report reaches the local server and can be polled
		// below.
		Config.NO_ALI_CALLBACK = gateway.url();
		try {
			Pay.startPay(activity, reply);
			assertEquals("您尚未安装支付宝客户端，请安装后重试!", ShadowToast.getTextOfLatestToast());
			assertNull(shadowOf(activity).getNextStartedActivity());
			// The report may arrive after startPay returns, so poll waits up to ten seconds; if
			// nothing arrives, poll returns null and the assertion fails.
			assertEquals("A 3", gateway.orders.poll(10, TimeUnit.SECONDS));
		} finally {
			gateway.stop();
		}
		PackageInfo alipay = new PackageInfo();
		alipay.packageName = "com.eg.android.AlipayGphone";
		// Once the shadow PackageManager knows the Alipay package, the same reply must open
		// pay_url instead of showing a toast.
		shadowOf(activity.getPackageManager()).installPackage(alipay);
		Pay.startPay(activity, reply);
		assertOpened("alipays://pay");
	}

	@Test
	public void repliesThatStartNoPaymentShowTheirToasts() {
		String[][] toasts = { { "{\"status\":\"1001\"}", "参数为空!" },
				{ "{\"status\":\"1002\"}", "商户号与产品号不匹配!" }, { "{\"status\":\"1000\"}", "未知错误，请重新请求!" },
				{ "{\"status\":\"0\",\"type\":0}", "暂不支持该支付方式!" }, { "<html>502 Bad Gateway</html>", "未知错误，请重新请求!" } };
		for (String[] toast : toasts) {
			Pay.startPay(activity, toast[0]);
			// The last case shows that a non-JSON body falls back to the generic error toast.
			assertEquals(toast[1], ShadowToast.getTextOfLatestToast());
		}
		// Checked after the loop: none of the five replies may have launched anything.
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void type7OpensUrlForResult() {
		Pay.startJsPay("A7", "", 7, "https://pay.example/7", "", activity);
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		// Type 7 goes through startActivityForResult with request code 0 rather than a plain
		// start.
		assertEquals(0, started.requestCode);
		assertEquals("https://pay.example/7", started.intent.getDataString());
	}

	private void assertOpened(String url) {
		// Consumes the next started intent, so each call checks one launch; if nothing was
		// launched, started is null and getAction throws.
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals(url, started.getDataString());
	}
}
