/*
 * Parses a JSON payment reply and routes it to a launch step: status "0" picks a channel from
 * "type", while statuses "1000", "1001" and "1002" show error toasts. startJsPay then either
 * reports the channel as unsupported (0, 1, 5) or opens pay_url through a view intent. For 3, 4
 * and 6 it first asks isALiAvilible whether one fixed package is installed. If that package is
 * missing, it starts a MyTask with the order number and asks the user to install. All entry points
 * need an Activity, because they show toasts and start activities.
 */
package pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.widget.Toast;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import task.MyTask;

public class Pay {
	public static int type;
	
	public static JSONObject mJson;

	public static void startPay(Activity mActivity, String mJsons) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(mJsons);

			// Only status "0" dispatches, and a type outside 0–6 falls through the switch with no
			// feedback.
			if ("0".equals(jsonObject.optString("status"))) {
				switch (jsonObject.optInt("type")) {
				case 0:
					// Token-based types pass the token and app id but no URL; startJsPay rejects
					// these types anyway.
					startJsPay(jsonObject.optString("out_order_no"),
							jsonObject.optString("token_id"), 0, "",
							jsonObject.optString("app_id"), mActivity);
					break;
				case 1:
					startJsPay(jsonObject.optString("out_order_no"),
							jsonObject.optString("token_id"), 1, "",
							jsonObject.optString("app_id"), mActivity);
					break;
				case 2:
					// URL-based types pass an empty token and app id.
					startJsPay(jsonObject.optString("out_order_no"), "", 2,
							jsonObject.optString("pay_url"), "", mActivity);
					break;
				case 3:
					startJsPay(jsonObject.optString("out_order_no"), "", 3,
							jsonObject.optString("pay_url"), "", mActivity);
					break;
				case 4:
					startJsPay(jsonObject.optString("out_order_no"), "", 4,
							jsonObject.optString("pay_url"), "", mActivity);
					break;
				case 5:
					startJsPay(jsonObject.optString("out_order_no"),
							jsonObject.optString("token_id"), 5, "",
							jsonObject.optString("app_id"), mActivity);
					break;
				case 6:
					startJsPay(jsonObject.optString("out_order_no"), "", 6,
							jsonObject.optString("pay_url"), "", mActivity);
					break;
				}
			}
		// Each status is checked separately, so any status other than "0", "1000", "1001" or
		// "1002" shows nothing.
		if ("1001".equals(jsonObject.optString("status"))) {
				Toast.makeText(mActivity, "参数为空!",
						Toast.LENGTH_SHORT).show();
			}
			if ("1002".equals(jsonObject.optString("status"))) {
				Toast.makeText(mActivity,
						"商户号与产品号不匹配!", Toast.LENGTH_SHORT)
						.show();
			}
			if ("1000".equals(jsonObject.optString("status"))) {
				Toast.makeText(mActivity,
						"未知错误，请重新请求!", Toast.LENGTH_SHORT)
						.show();
			}
		} catch (JSONException e) {
			// Malformed input, such as an empty string, lands here and shows the generic retry
			// message.
			e.printStackTrace();
			Toast.makeText(mActivity,
					"未知错误，请重新请求!", Toast.LENGTH_SHORT)
					.show();
		}
	}

	public static void startJsPay(String order, String token_id, int payType,
			String pay_url, String app_id, Activity mActivity) {
		// startPay only passes values 0 through 6, so case 7 is reached only by direct callers.
		switch (payType) {
		case 0:
		case 1:
		case 5:
			Toast.makeText(mActivity, "暂不支持该支付方式!",
					Toast.LENGTH_SHORT).show();
			break;
		case 2:
			// The system picks a handler for pay_url; with no handler, startActivity throws
			// ActivityNotFoundException.
			Intent localIntent = new Intent();
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(pay_url));
			mActivity.startActivity(localIntent);
			break;
		case 3:
			if (isALiAvilible(mActivity)) {
				localIntent = new Intent();
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent.setData(Uri.parse(pay_url));
				mActivity.startActivity(localIntent);
			} else {
				 // The order number goes to MyTask before the user is prompted to install the app.
				 new MyTask().execute(order);
				Toast.makeText(mActivity, "您尚未安装支付宝客户端，请安装后重试!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 4:
			if (isALiAvilible(mActivity)) {
				localIntent = new Intent();
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent.setData(Uri.parse(pay_url));
				mActivity.startActivity(localIntent);
			} else {
				 new MyTask().execute(order);
				Toast.makeText(mActivity, "您尚未安装支付宝客户端，请安装后重试!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 6:
			if (isALiAvilible(mActivity)) {
				localIntent = new Intent();
				localIntent.setAction(Intent.ACTION_VIEW);
				localIntent.setData(Uri.parse(pay_url));
				mActivity.startActivity(localIntent);
			} else {
				 new MyTask().execute(order);
				Toast.makeText(mActivity, "您尚未安装支付宝客户端，请安装后重试!",
						Toast.LENGTH_SHORT).show();
			}
			break;
		case 7:
			localIntent = new Intent();
			localIntent.setAction(Intent.ACTION_VIEW);
			localIntent.setData(Uri.parse(pay_url));
			// Request code 0 makes the outcome reach the calling activity's onActivityResult,
			// unlike the other cases.
			mActivity.startActivityForResult(localIntent, 0);
			break;
		}
	}
	
	public static boolean isALiAvilible(Context context) {
		final PackageManager packageManager = context.getPackageManager();//获取packagemanager   
		// Flags of 0 return basic info for each visible installed package, which is then scanned
		// linearly.
		List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);//获取所有已安装程序的包信息  
		if (pinfo != null) {
			for (int i = 0; i < pinfo.size(); i++) {
				String pn = pinfo.get(i).packageName;
				// The loop returns true on the first exact package-name match.
				if (pn.equals("com.eg.android.AlipayGphone")) {
					return true;
				}
			}
		}
	// The method also returns false when the package manager yields a null list.
	return false;
	}

}
