/*
 * Wraps every HTTP call the app makes to its bike-sharing server behind one shared object. Most
 * public methods read the signed-in user from local storage, put the phone number, password and a
 * numeric operation code into RequestParams, and hand them to a shared AsyncHttpClient. getFullUrl
 * resolves each request's path against the fixed host. Replies arrive on the library's callbacks
 * and are decoded with one Gson instance into a Result subclass. They reach a listener as success
 * with extras, a failure with the server's errorCode and description, or a network failure.
 * Methods that need a stored user call onFail and return false when none is found, without sending
 * anything.
 */
package com.midavel.mobibike.core;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.midavel.mobibike.core.db.LockOpSession;
import com.midavel.mobibike.core.db.LockState;
import com.midavel.mobibike.core.db.RidingRecord;
import com.midavel.mobibike.core.db.Setting;
import com.midavel.mobibike.core.db.User;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ByteArrayEntity;
import cz.msebera.android.httpclient.message.BasicHeader;
import cz.msebera.android.httpclient.util.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.List;

/**
 * Obtained through getInstance; the constructor is package-private, so code outside this package
 * cannot build a second instance with another context.
 */
public class ClientApi {
	/**
	 * 用户操作
	 * */
	/**
	 * 获取用户信息
	 * */
	public static final int USERUPDATE_CODE_TO_GETUSER = 0;
	/**
	 * 登录
	 * */
	public static final int USERUPDATE_CODE_TO_LOGIN = 1;
	/**
	 * 缴纳押金
	 * */
	public static final int USERUPDATE_CODE_TO_PAY_BOND = 2;
	/**
	 * 添加身份证信息
	 * */
	public static final int USERUPDATE_CODE_TO_CERTIFICATE = 3;
	/**
	 * 填写推荐人
	 * */
	public static final int USERUPDATE_CODE_TO_FILL_REFEREE = 4;
	/**
	 * 更换头像
	 * */
	public static final int USERUPDATE_CODE_TO_CHANGE_AVATAR = 5;
	/**
	 * 更换昵称
	 * */
	public static final int USERUPDATE_CODE_TO_CHANGE_NICKNAME = 6;
	/**
	 * 个人余额充值
	 * */
	public static final int USERUPDATE_CODE_TO_RECHARGE = 7;
	/**
	 * 退还押金
	 * */
	public static final int USERUPDATE_CODE_TO_REFUND_BOND = 8;
	/**
	 * 取消退押金
	 * */
	public static final int USERUPDATE_CODE_TO_CANCEL_REFUNDING_BOND = 9;

	/**
	 * 锁操作
	 * */
	/**
	 * 获得附近的单车
	 * */
	public static final int LOCKOP_CMD_GET_NEARBYBKIE = 0;
	/**
	 * 根据二维码解锁
	 * */
	public static final int LOCKOP_CMD_UNLOCK = 1;
	/**
	 * 查看锁状态
	 * */
	public static final int LOCKOP_CMD_QUERYLOCKINFO = 2;
	/**
	 * 根据锁id解锁
	 * */
	public static final int LOCKOP_CMD_UNLOCKWITHDEVICEID = 3;

	/**
	 * Intent action used by direct, paired with a data URI so that Android routes it to an
	 * activity declaring this action.
	 */
	public static final String ACTION = "com.midavel.mobibike.VIEW";
	
	/**
	 * 错误码
	 * */
	/**
	 * 操作成功
	 * */
	public static final int ERROR_CODE_SUCCESS = 0;
	/**
	 * 用户不存在
	 * */
	public static final int ERROR_CODE_USER_NOT_EXIST = 1;
	/**
	 * 锁不存在
	 * */
	public static final int ERROR_CODE_LOCK_NOT_EXIST = 2;
	/**
	 * 锁处于被占用状态
	 * */
	public static final int ERROR_CODE_LOCK_OCCUPIED = 3;
	/**
	 * 用户没有缴纳押金
	 * */
	public static final int ERROR_CODE_NO_BOND = 4;
	/**
	 * 用户余额不足
	 * */
	public static final int ERROR_CODE_BALANCE_LACK = 5;
	
	// The server's host; the system property mobibike.host points it elsewhere (runs and tests: 127.0.0.1).
	public static final String REAL_IP = System.getProperty("mobibike.host", "203.0.113.10");
	private static final String PORT = "8080";
	private static final String REAL_URL = "http://" + REAL_IP + ":" + PORT;

	/**
	 * Server-relative paths. getFullUrl appends each one to REAL_URL, so URL_USER_UPDATE becomes
	 * REAL_URL + "/mobibike/do_userupdate.jsp".
	 */
	private static final String URL_SMSVALIDATE = "/mobibike/do_smsvalidation.jsp";
	private static final String URL_USER_UPDATE = "/mobibike/do_userupdate.jsp";
	private static final String URL_LOCKOPERATE = "/mobibike/do_lockoperate.jsp";
	private static final String URL_UPLOADRIDINGRECORD = "/mobibike/do_uploadridingrecord.jsp";
	private static final String URL_CREATEORDER = "/mobibike/do_ordercreate.jsp";
	private static final String URL_RIDINGRESULTGET = "/mobibike/do_ridingresultget.jsp";
	private static final String URL_RIDINGPROGRESSUPDATE = "/mobibike/do_ridingprogressupdate.jsp";
	
	/**
	 * Log tag for the raw JSON replies that the user-update, riding-result and riding-progress
	 * handlers write with Log.e.
	 */
	final static String TAG = "ClientApi";
	
	/**
	 * Adds the server prefix only when the string parses with no URI scheme.
	 * "/mobibike/do_lockoperate.jsp" has no scheme, so it becomes REAL_URL plus that path, while a
	 * string that already starts with "http:" is returned unchanged.
	 */
	private static String getFullUrl(Context context, String relativeUrl) {
		Uri content_url = Uri.parse(relativeUrl);
		if (content_url == null || content_url.getScheme() == null) {
			return REAL_URL + relativeUrl;
		}
		return relativeUrl;
	}

	/**
	 * Context used to load and save the local user and to start activities; it is the one passed
	 * to the first getInstance call.
	 */
	Context mContext = null;
	/**
	 * One client and one Gson serve all requests, so every callback below decodes with the same
	 * Gson instance.
	 */
	AsyncHttpClient mClient = null;
	Gson mGson = null;
	
	StringBuffer mLog = new StringBuffer();
	
	ClientApi(Context context) {
		mContext = context;
		mClient = new AsyncHttpClient();
		mGson = new Gson();
	}
	
	private void log(String s) {
		mLog.append(s);
	}
	public String getLog() {
		return mLog.toString();
	}

	/**
	 * Created lazily on the first getInstance call. Later calls return the same object and ignore
	 * their context argument, so the first caller's context stays in use for every request.
	 */
	static ClientApi mInstance = null;
	public static ClientApi getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new ClientApi(context);
		}
		return mInstance;
	}
	
	/**
	 * Does nothing for a null or empty string; otherwise it opens the URI with the ACTION intent
	 * through the stored context.
	 */
	public void direct(String intentUrl) {
		if (!TextUtils.isEmpty(intentUrl)) {
			Intent intent = new Intent(ACTION, Uri.parse(intentUrl));
			mContext.startActivity(intent);
		}
	}
	
	/**
	 * Returns the stored user's registration state, or 0 when no user is saved locally.
	 */
	public int getRegisterState() {
		User user = getLocalUser();
		return user != null ? user.getRegistration_state() : 0;
	}

	/**
	 * Every credentialed request below starts here, so a user must be saved (for example with
	 * saveLocalUser) before those methods send anything.
	 */
	public User getLocalUser() {
		return User.loadFromLocal(mContext);
	}
	
	public void saveLocalUser(User user) {
		User.saveToLocal(mContext, user, null);
	}
	
	public void deleteLocalUser() {
		User.deleteAll(mContext);
	}
	
	/**
	 * Returns null when no local user is stored.
	 */
	public String getLocalPhoneNumber() {
		User user = User.loadFromLocal(mContext);
		return user != null ? user.getPhone_number() : null;
	}
	
	/**
	 * Shorthand for the three-argument form with true. Every user-update method except
	 * changeAvatarAsync goes through it.
	 */
	private void userUpdateAsync(RequestParams params, ListenerOnUserUpdate listener) {
		userUpdateAsync(params, listener, true);
	}
	
	/**
	 * Posts to URL_USER_UPDATE and maps the reply onto the listener. A 200 reply is decoded as
	 * UserUpdateResult and goes to onSuccess only when errorCode is ERROR_CODE_SUCCESS and extras
	 * is present; otherwise it goes to onFail with the server's description. Any other status the
	 * library treats as success, such as 204, becomes onFail("fail").
	 */
	private void userUpdateAsync(RequestParams params, final ListenerOnUserUpdate listener, boolean isTextType) {
		AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// The library calls this for transport errors and for statuses of 300 or above, so
				// a server error page reaches the caller as a network failure rather than as
				// onFail.
				listener.onNetworkFail();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				if (statusCode == 200) {
					String json = new String(responseBody);
					Log.e(TAG, json);
					UserUpdateResult result = mGson.fromJson(json, UserUpdateResult.class);
					// A success code with no extras object is still reported through onFail, with
					// whatever description came back.
					if (result.errorCode == ERROR_CODE_SUCCESS && result.extras != null) {
						listener.onSuccess(result.extras);
					} else {
						listener.onFail(result.description);
					}
				} else {
					listener.onFail("fail");
				}
			}
		};
		// Forces a multipart/form-data body even when the params hold only strings, so text-only
		// updates and the avatar file upload reach the endpoint in the same encoding.
		params.setForceMultipartEntityContentType(true);
		mClient.post(mContext, getFullUrl(mContext, URL_USER_UPDATE), params, handler);
	}

	/**
	 *按照本地用户信息获取用户信息
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean getUserAsync(ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		// With no stored user, onFail runs synchronously before this method returns false, and no
		// request is sent.
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			// The userupdate_code field selects the operation on the server. The user-update
			// methods differ mainly in this code and in the extra fields they add.
			params.put("userupdate_code", USERUPDATE_CODE_TO_GETUSER);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *登录
	 *@param phone_number 电话号码
	 *@param password 密码
	 *@param listener 回调
	 * */
	public boolean loginAsync(String phone_number, String password, ListenerOnUserUpdate listener) {
		// Takes the credentials as arguments instead of reading the stored user, so it works
		// before any user is saved; it always returns true.
		RequestParams params = new RequestParams();
		params.put("phone_number", phone_number);
		params.put("password", password);
		params.put("userupdate_code", USERUPDATE_CODE_TO_LOGIN);
		userUpdateAsync(params, listener);
		return true;
	}
	
	/**
	 *缴纳押金
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean payBondAsync(ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			// Only the credentials and the code are sent; the request carries no amount.
			params.put("userupdate_code", USERUPDATE_CODE_TO_PAY_BOND);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *添加身份证信息
	 *@param name 姓名
	 *@param idcard_number 身份证号
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean certificateAsync(String name, String idcard_number, ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("name", name);
			params.put("idcard_number", idcard_number);
			params.put("userupdate_code", USERUPDATE_CODE_TO_CERTIFICATE);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *填推荐人
	 *@param referee_invitation_code 推荐码
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean fillRefereeAsync(String referee_invitation_code, ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("referee_invitation_code", referee_invitation_code);
			params.put("userupdate_code", USERUPDATE_CODE_TO_FILL_REFEREE);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *更换头像
	 *@param avatar 头像图片
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean changeAvatarAsync(File avatar, ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			// Picks a number from 1000 to 9999. Math.random() lies in [0,1), so scaling by 9000
			// and adding 1000 gives [1000,10000) before truncation. For example, 0.5 gives 5500
			// and the filename "<phone>_5500.png", so repeated uploads usually get different
			// names.
			int numcode = (int) (Math.random() * 9000 + 1000);
			String index = String.valueOf(numcode);
			params.put("filename", user.getPhone_number() + "_" + index + ".png");
			// RequestParams.put(String, File) throws FileNotFoundException for a missing file. In
			// that case onFail("avatar file not exist") runs and false is returned with no request
			// sent.
			try {
				params.put("content", avatar);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				listener.onFail("avatar file not exist");
				return ok;
			}
			params.put("userupdate_code", USERUPDATE_CODE_TO_CHANGE_AVATAR);
			userUpdateAsync(params, listener, false);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *更换昵称
	 *@param nickname 昵称
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean changeNicknameAsync(String nickname, ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("nickname", nickname);
			params.put("userupdate_code", USERUPDATE_CODE_TO_CHANGE_NICKNAME);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *充值
	 *@param recharge 充值额
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean rechargeAsync(double recharge, ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("recharge", recharge);
			params.put("userupdate_code", USERUPDATE_CODE_TO_RECHARGE);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 *申请退还押金
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean refundBondAsync(ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			// Refund and cancel-refund send the same fields and differ only in the code, 8 or 9.
			params.put("userupdate_code", USERUPDATE_CODE_TO_REFUND_BOND);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	
	/**
	 * 取消退还押金请求
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 * */
	public boolean cancelRefundBondAsync(ListenerOnUserUpdate listener) {
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("userupdate_code", USERUPDATE_CODE_TO_CANCEL_REFUNDING_BOND);
			userUpdateAsync(params, listener);
			ok = true;
		}
		return ok;
	}
	/**
	 *短信验证
	 *@param phone_number 电话号码
	 *@param dynamic_pswd 短信上相应动态密码
	 * */
	public void smsValidateAsync(String phone_number, String dynamic_pswd) {
		// Fire-and-forget overload. It passes a listener whose three callbacks are empty, so the
		// outcome is discarded.
		smsValidateAsync(phone_number, dynamic_pswd, new ListenerOnSmsValidate(){
			@Override
			public void onSuccess() {
			}
			@Override
			public void onFail(String description) {
			}
			@Override
			public void onNetworkFail() {
			}
		});
	}
	
	/**
	 * Sends the SMS check as a GET with query parameters. A 200 reply is decoded as a plain Result
	 * and succeeds on ERROR_CODE_SUCCESS alone, because this reply type has no extras.
	 */
	public void smsValidateAsync(String phone_number, String dynamic_pswd, final ListenerOnSmsValidate listener) {
		RequestParams params = new RequestParams();
		params.put("phone_number", phone_number);
		params.put("dynamic_pswd", dynamic_pswd);
		mClient.get(mContext, getFullUrl(mContext, URL_SMSVALIDATE), params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						listener.onNetworkFail();
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						if (statusCode == 200) {
							String json = new String(responseBody);
							Result result = mGson.fromJson(json, Result.class);
							if (result.errorCode == ERROR_CODE_SUCCESS) {
								listener.onSuccess();
							} else {
								listener.onFail(result.description);
							}
						} else {
							listener.onFail("fail");
						}
					}
				});
	}
	
	/**
	 * Shared GET to URL_LOCKOPERATE for all four lock commands, with the "cmd" parameter choosing
	 * the command. Failures pass on the server's errorCode, so callers can tell
	 * ERROR_CODE_LOCK_OCCUPIED (3) from ERROR_CODE_NO_BOND (4). A non-200 success status is
	 * reported as ERROR_CODE_LOCK_NOT_EXIST with "fail".
	 */
	private void lockOpAsync(RequestParams params, final ListenerOnLockOp listener) {
		mClient.get(mContext, getFullUrl(mContext, URL_LOCKOPERATE),
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						listener.onNetworkFail();
					}
					@Override
					public void onSuccess(int statusCode,
							Header[] headers, byte[] responseBody) {
						if (statusCode == 200) {
							String json = new String(responseBody);
							LockOpResult result = mGson.fromJson(json,
									LockOpResult.class);
							if (result.errorCode == ERROR_CODE_SUCCESS && result.extras != null) {
								listener.onSuccess(result.extras);
							} else {
								listener.onFail(result.errorCode, result.description);
							}
						} else {
							listener.onFail(ERROR_CODE_LOCK_NOT_EXIST, "fail");
						}
					}
				});
	}
	
	/**
	 * 开锁
	 *@param qrCode 二维码
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 */
	public boolean unlockAsync(String qrCode, ListenerOnLockOp listener) {
		// ok starts as true and is cleared only on the missing-user branch, the reverse of the
		// user-update methods; the result is the same.
		boolean ok = true;
		User user = getLocalUser();
		if (user == null) {
			// Reported with ERROR_CODE_USER_NOT_EXIST so callers can branch on the code the same
			// way they do for server replies.
			listener.onFail(ERROR_CODE_USER_NOT_EXIST, "local user not exist");
			ok = false;
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("qrcode", qrCode);
			params.put("cmd", LOCKOP_CMD_UNLOCK);
			lockOpAsync(params, listener);
		}
		return ok;
	}
	
	/**
	 * 开锁
	 *@param deviceid 锁id
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 */
	public boolean unlockWithDeviceidAsync(String deviceid, ListenerOnLockOp listener) {
		// Works like unlockAsync, but identifies the lock by "deviceid" with cmd 3 instead of a QR
		// code with cmd 1.
		boolean ok = true;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail(ERROR_CODE_USER_NOT_EXIST, "local user not exist");
			ok = false;
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("password", user.getPassword());
			params.put("deviceid", deviceid);
			params.put("cmd", LOCKOP_CMD_UNLOCKWITHDEVICEID);
			lockOpAsync(params, listener);
		}
		return ok;
	}
	
	/**
	 * 获取附近的单车列表
	 *@param lat 当前纬度
	 *@param lng 当前经度
	 *@param listener 回调
	 */
	public void getNearbyBikesAsync(double lat, double lng, ListenerOnLockOp listener) {
		// Needs no stored user: only the coordinates and cmd 0 are sent, and the results come back
		// in LockOpResult.Extras, for example in nearbyLocks.
		RequestParams params = new RequestParams();
		params.put("lat", lat);
		params.put("lng", lng);
		params.put("cmd", LOCKOP_CMD_GET_NEARBYBKIE);
		lockOpAsync(params, listener);
	}
	
	/**
	 * 获取锁信息
	 *@param qrCode 二维码
	 *@param listener 回调
	 */
	public void queryLockInfoAsync(String qrCode, ListenerOnLockOp listener) {
		// Also sends no credentials, only the scanned QR code with cmd 2.
		RequestParams params = new RequestParams();
		params.put("qrcode", qrCode);
		params.put("cmd", LOCKOP_CMD_QUERYLOCKINFO);
		lockOpAsync(params, listener);
	}
	
	/**
	 * 上传骑行记录
	 *@param ridingRecord 单次骑行结果
	 *@param listener 回调
	 */
	public void uploadRidingRecordAsync(RidingRecord ridingRecord, final ListenerOnRidingRecord listener) {
		// Sends the whole record as a JSON body instead of form fields; Gson serializes the
		// RidingRecord, and its UTF-8 bytes become the request entity.
		ByteArrayEntity entity = null;
		try {
			entity = new ByteArrayEntity(mGson.toJson(ridingRecord).getBytes("UTF-8"));
			entity.setContentType(new BasicHeader("Content-Type", "application/json"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mClient.post(mContext, getFullUrl(mContext, URL_UPLOADRIDINGRECORD), entity, "application/json", new AsyncHttpResponseHandler(){
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				if (statusCode == 200) {
					String json = new String(responseBody);
					RidingRecordResult result = mGson.fromJson(json, RidingRecordResult.class);
					// Unlike the other handlers, success depends only on errorCode, so onSuccess
					// can receive null extras.
					if (result.errorCode == ERROR_CODE_SUCCESS) {
						listener.onSuccess(result.extras);
					} else {
						listener.onFail(result.errorCode, result.description);
					}
				} else {
					listener.onFail(ERROR_CODE_LOCK_NOT_EXIST, "fail");
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				listener.onNetworkFail();
			}
		});
	}
	
	/**
	 * 创建支付订单
	 *@param payway 支付方式
	 *@param purpose 订单类型
	 *@param amount 金额
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 */
	public boolean createPayOrderAsync(int payway, int purpose, double amount,
			final ListenerOnOrderCreate listener) {
		boolean ok = true;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail(ERROR_CODE_USER_NOT_EXIST, "local user not exist");
			ok = false;
		} else {
			RequestParams params = new RequestParams();
			// Identifies the user only by phone number, under the key "customer", and sends
			// purpose under the key "type"; no password is included.
			params.put("customer", user.getPhone_number());
			params.put("payway", payway);
			params.put("type", purpose);
			params.put("amount", amount);
			// Sent as a GET, so payway, type and amount travel as query parameters.
			mClient.get(mContext, getFullUrl(mContext, URL_CREATEORDER), params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(int statusCode, Header[] headers,
								byte[] responseBody, Throwable error) {
							listener.onNetworkFail();
						}
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							if (statusCode == 200) {
								String json = new String(responseBody);
								OrderCreateResult result = mGson.fromJson(json,
										OrderCreateResult.class);
								if (result.errorCode == ERROR_CODE_SUCCESS
										&& result.extras != null) {
									// The preparePay string in extras is handed to the caller
									// exactly as decoded.
									listener.onSuccess(result.extras);
								} else {
									listener.onFail(result.errorCode,
											result.description);
								}
							} else {
								listener.onFail(ERROR_CODE_LOCK_NOT_EXIST,
										"fail");
							}
						}
					});
		}
		return ok;
	}
	
	/**
	 * 骑行动态请求
	 *@param tradeno 交易码
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 */
	public boolean ridingResultAsync(String tradeno, final ListenerOnUserUpdate listener) {
		// Posts the phone number and trade number (no password) to URL_RIDINGRESULTGET. It reuses
		// the user-update reply shape and listener, so the result arrives as
		// UserUpdateResult.Extras.
		boolean ok = false;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail("local user not exist");
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("tradeno", tradeno);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					listener.onNetworkFail();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						String json = new String(responseBody);
						Log.e(TAG, json);
						UserUpdateResult result = mGson.fromJson(json, UserUpdateResult.class);
						if (result.errorCode == ERROR_CODE_SUCCESS && result.extras != null) {
							listener.onSuccess(result.extras);
						} else {
							listener.onFail(result.description);
						}
					} else {
						listener.onFail("fail");
					}
				}
			};
			mClient.post(mContext, getFullUrl(mContext, URL_RIDINGRESULTGET), params, handler);
			ok = true;
		}
		return ok;
	}
	
	/**
	 * 骑行动态请求/刷新
	 *@param tradeno 交易码
	 *@param listener 回调
	 *@return 若本地用户不存在返回false
	 */
	public boolean updateRidingProgressAsync(String tradeno, final ListenerOnRidingProgress listener) {
		// Sends the same fields as ridingResultAsync to a different path. The reply is decoded as
		// RidingProgressResult, and failures carry an error code.
		boolean ok = true;
		User user = getLocalUser();
		if (user == null) {
			listener.onFail(ERROR_CODE_USER_NOT_EXIST, "local user not exist");
			ok = false;
		} else {
			RequestParams params = new RequestParams();
			params.put("phone_number", user.getPhone_number());
			params.put("tradeno", tradeno);
			AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					listener.onNetworkFail();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					if (statusCode == 200) {
						String json = new String(responseBody);
						Log.e(TAG, json);
						RidingProgressResult result = mGson.fromJson(json, RidingProgressResult.class);
						if (result.errorCode == ERROR_CODE_SUCCESS && result.extras != null) {
							listener.onSuccess(result.extras);
						} else {
							listener.onFail(result.errorCode, result.description);
						}
					} else {
						listener.onFail(ERROR_CODE_LOCK_NOT_EXIST, "fail");
					}
				}
			};
			mClient.post(mContext, getFullUrl(mContext, URL_RIDINGPROGRESSUPDATE), params, handler);
		}
		return ok;
	}
	
	/**
	 * For each request that is sent, exactly one of these three methods runs.
	 */
	public interface ListenerOnSmsValidate {
		public void onSuccess();
		public void onFail(String description);
		public void onNetworkFail();
	}
	/**
	 * onFail receives the server's description, "fail" for a non-200 success status, or "local
	 * user not exist" or "avatar file not exist" when nothing was sent.
	 */
	public interface ListenerOnUserUpdate {
		public void onSuccess(UserUpdateResult.Extras extras);
		public void onFail(String description);
		public void onNetworkFail();
	}
	/**
	 * The lock, riding and order listeners also receive an errorCode, which callers compare with
	 * the ERROR_CODE_* constants.
	 */
	public interface ListenerOnLockOp {
		public void onSuccess(LockOpResult.Extras extras);
		public void onFail(int errorCode, String description);
		public void onNetworkFail();
	}
	public interface ListenerOnRidingRecord {
		public void onSuccess(RidingRecordResult.Extras extras);
		public void onFail(int errorCode, String description);
		public void onNetworkFail();
	}
	public interface ListenerOnOrderCreate {
		public void onSuccess(OrderCreateResult.Extras extras);
		public void onFail(int errorCode, String description);
		public void onNetworkFail();
	}
	public interface ListenerOnRidingProgress {
		public void onSuccess(RidingProgressResult.Extras extras);
		public void onFail(int errorCode, String description);
		public void onNetworkFail();
	}
	
	/**
	 * Common reply envelope. errorCode is compared with ERROR_CODE_SUCCESS (0), and description is
	 * passed on to onFail.
	 */
	public class Result {
		public int errorCode;
		public String description;
	}
	
	/**
	 * Gson fills extras from the JSON key of the same name; each subclass changes only what that
	 * object holds.
	 */
	public class RidingProgressResult extends Result {
		Extras extras;
		public class Extras {
			public double fee;
			public int calorie;
			public int distance;
			public int during;
		}
	}
	public class UserUpdateResult extends Result {
		Extras extras;
		public class Extras {
			public User user;
			public Setting setting;
			public LockOpSession session;
		}
	}
	/**
	 * One Extras shape decodes the replies to every lock command, so a given reply can leave some
	 * of these fields at their defaults.
	 */
	public class LockOpResult extends Result {
		Extras extras;
		public class Extras {
			public double lat;
			public double lng;
			public LockState lock;
			public LockOpSession session;
			public List<LockState> nearbyLocks;
		}
	}
	public class RidingRecordResult extends Result {
		Extras extras;
		public class Extras {
			public RidingRecord record;
		}
	}
	/**
	 * preparePay is passed to ListenerOnOrderCreate.onSuccess as received.
	 */
	public class OrderCreateResult extends Result {
		Extras extras;
		public class Extras {
			public String preparePay;
		}
	}
}
