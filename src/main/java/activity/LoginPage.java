/*
 * Login screen that offers username/password, QQ and WeChat sign-in, each ending in a NetRequest
 * call whose callback parses the returned user into the app's current user and opens MainPage.
 * Location updates started in afterAll fill the location field, and every login request sends its
 * coordinates, address and city code, or empty strings if no fix has arrived. QQ sign-in runs
 * through the Tencent SDK listener, which stores the openid and then calls qqLogin. For WeChat,
 * onResume calls wxLogin whenever the static code holds a value, and WXLoginCallback resets it to
 * null. For QQ and WeChat, the user is marked logged in only if a contact phone is present.
 */
package activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import base.BaseActivity;
import base.Data;

import config.Config;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.sinata.smarttravelprovider.R;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import entity.LocationEntity;

import java.util.Observable;

import location.BaiduLocation;

import netrequest.NetRequest;
import netrequest.RequestCallback;

import org.json.JSONObject;

/**
 * 登陆
 */
public class LoginPage extends BaseActivity implements BDLocationListener {
	private View backArrow;
	private TextView title;
	private TextView rightText;

	private EditText userNameEt;
	private EditText passwordEt;
	private TextView passwordForget;
	private TextView qqLogin;
	private TextView wechatLogin;
	private TextView loginButton;

	/**
	 * Static, so it is shared across instances. A non-empty value triggers wxLogin on the next
	 * onResume, and WXLoginCallback sets it to null after any response so each value is used once.
	 */
	public static String code = "";

	@Override
	protected void onResume() {
		super.onResume();

		//判断微信 code是否有值，有则执行微信登陆
		if(!TextUtils.isEmpty(code)){
			wxLogin();
		}
	}

	/**
	 * Request codes matched in onActivityResult. On RESULT_OK the register code always closes this
	 * screen, while the bind-phone code closes it only once the current user has a contact phone.
	 */
	private final int REQUEST_TO_REGISTER = 0;
	private final int REQUEST_TO_BIND_PHONE = 1;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Every result is passed to the Tencent SDK first, so a QQ login result can reach
		// qqLoginListener whatever the request code.
		Tencent.onActivityResultData(requestCode,resultCode,data, qqLoginListener);
		if(resultCode == RESULT_OK){
			switch (requestCode){
				case REQUEST_TO_REGISTER:
					finish();
					break;
				case REQUEST_TO_BIND_PHONE:
					//是否绑定了手机？
					if(!TextUtils.isEmpty(getApp().getCurrentUser().getContactPhone())){
						getApp().getCurrentUser().setIsLogin(true);
						showToast("登录成功!");
						finish();
					}
					break;
			}
		}
	}

	@Override
	protected void onDialogClicked(boolean sure, int request) {

	}

	private IWXAPI weChatAPI;
	private Tencent mTencent;

	private LocationEntity location;
	private String qqAvatorUrl;
	private String openId;
	private UserInfo qqUserInfo;
	private IUiListener qqLoginListener;
	private IUiListener getUserInfoListener;

	@Override
	public void preSetContentView() {

	}

	@Override
	public int contentViewResourceId() {
		return R.layout.page_login;
	}

	@Override
	public void setViews() {
		backArrow = get(R.id.back_button);
		title = get(R.id.title_text);
		rightText = get(R.id.right_text);

		userNameEt = get(R.id.login_username_et);
		passwordEt = get(R.id.login_password_et);
		passwordForget = get(R.id.login_forget_password);
		qqLogin = get(R.id.qq_login);
		wechatLogin = get(R.id.wechat_login);
		loginButton = get(R.id.login_login_button);
	}

	@Override
	public void setListeners() {
		backArrow.setOnClickListener(this);
		rightText.setOnClickListener(this);
		passwordForget.setOnClickListener(this);
		qqLogin.setOnClickListener(this);
		wechatLogin.setOnClickListener(this);
		loginButton.setOnClickListener(this);
	}

	@Override
	public void setAdapters() {

	}

	@Override
	public void afterAll() {
		title.setText(R.string.login_title);
		rightText.setText(R.string.login_right_text);

		rightText.setVisibility(View.INVISIBLE);
		backArrow.setVisibility(View.INVISIBLE);

		// Paired with the unregister call in onDestroy.
		BaiduLocation.addLocationListener(this);
		BaiduLocation.start();
	}

	@Override
	public void onSure(int action) {

	}

	@Override
	public void onCancel(int action) {

	}

	@Override
	public void update(Observable o, Object arg) {

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops location callbacks from reaching a destroyed page.
		BaiduLocation.unregisterLocationListener(this);
	}

	@Override
	protected void onClick(int id, View view) {
		switch (id){
			case R.id.back_button:
				finish();
				break;
			case R.id.login_forget_password:
				startActivity(new Intent(this,ForgetPasswordPage.class));
				break;
			case R.id.wechat_login:
				startWeChatLogin();
				break;
			case R.id.qq_login:
				startQQLogin();
				break;
			case R.id.login_login_button:
				checkLogin();
				break;
		}
	}

	/**
	 * All four checks run, so every field shows its error at the same time. Lengths 1 to 5 fail
	 * the minimum-length check, and empty input gets only the "required" error because the length
	 * checks exclude 0. Example: username "abc" with an empty password sets both errors and sends
	 * nothing.
	 */
	private void checkLogin(){
		String username = userNameEt.getText().toString();
		String password = passwordEt.getText().toString();

		boolean canStart = true;

		if(TextUtils.isEmpty(username)){
			canStart = false;
			userNameEt.setError("请输入用户名");
		}

		if(username.length() < 6 && username.length() > 0){
			canStart = false;
			userNameEt.setError("用户名至少6位");
		}

		if(TextUtils.isEmpty(password)){
			canStart = false;
			passwordEt.setError("请输入密码");
		}

		if(password.length() < 6 && password.length() > 0){
			canStart = false;
			passwordEt.setError("密码至少6位");
		}

		if(canStart){
			request(username,password);
		}
	}

	private RequestCallback normalLoginCallback;
	/**
	 * Same reuse and in-flight guard as the other login routes: a tap while a login is processing
	 * is ignored.
	 */
	private void request(String username,String password){
		if(normalLoginCallback == null)
			normalLoginCallback = new NormalLoginCallback();

		if(normalLoginCallback.isProcessing())
			return;

		if(location != null)
			NetRequest.login(username,password,
					String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()),
					location.getLocationDetail(),
					location.getCityCode(),
					normalLoginCallback);
		else
			NetRequest.login(username,password,"","","","",
					normalLoginCallback);
	}

	//开始QQ登陆
	private void startQQLogin(){
		// A new Tencent instance is created on each tap, while iniUiListener builds its listeners
		// only once. If a session is already valid, this tap logs out instead of starting a login.
		mTencent = Tencent.createInstance(Config.QQ_API_ID, this.getApplicationContext());
		iniUiListener();

		if(mTencent!=null &&!mTencent.isSessionValid()){
			mTencent.login(this, "get_user_info", qqLoginListener);
		}else if (mTencent!=null){
			mTencent.logout(this.getApplicationContext());
		} else{
			showToast("初始化失败");
		}
	}

	private void iniUiListener(){
		if(getUserInfoListener == null)
			getUserInfoListener = new IUiListener() {
				@Override
				public void onCancel() {
					showToast("已取消QQ登录");
				}

				@Override
				public void onComplete(Object o) {
					JSONObject json = (JSONObject)o;
					// Keeps the QQ avatar URL from the user-info response in qqAvatorUrl.
					qqAvatorUrl = json.optString("figureurl_qq_1");
				}

				@Override
				public void onError(UiError uiError) {
					mTencent.logout(LoginPage.this);
				}
			};

		if(qqLoginListener == null)
			qqLoginListener = new IUiListener() {
				@Override
				public void onCancel() {
					showToast("QQ登录已取消");
				}

				@Override
				public void onComplete(Object o) {
					JSONObject json = (JSONObject) o;
					// The openid is the only identity that qqLogin sends to the server.
					openId = json.optString("openid");
					qqLogin();
				}

				@Override
				public void onError(UiError uiError) {
					showToast("QQ登录失败");
				}
			};
	}

	private RequestCallback qqLoginCallback;
	private void qqLogin(){
		if(qqLoginCallback == null)
			qqLoginCallback = new QQLoginCallback();

		if(qqLoginCallback.isProcessing())
			return;

		if(location != null)
			NetRequest.qqLogin(openId,String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()),location.getLocationDetail(),
					location.getCityCode(),qqLoginCallback);
		else
			NetRequest.qqLogin(openId,"","","","",
					qqLoginCallback);
	}

	private RequestCallback wxLoginCallback;
	private void wxLogin(){
		if(wxLoginCallback == null)
			wxLoginCallback = new WXLoginCallback();

		if(wxLoginCallback.isProcessing())
			return;

		// The second argument is an empty string on both branches.
		if(location != null)
			NetRequest.wxLogin(code,"",
					String.valueOf(location.getLongitude()),
					String.valueOf(location.getLatitude()),location.getLocationDetail(),
					location.getCityCode(),wxLoginCallback);
		else
			NetRequest.wxLogin(code,"","","","","",wxLoginCallback);
	}

	/**
	 * Only sends the authorization request to the WeChat app; the server login happens later,
	 * through code and onResume.
	 */
	private void startWeChatLogin(){
		iniWeChatSDK();
		if(weChatAPI.isWXAppInstalled()){
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_login";
			weChatAPI.sendReq(req);
		}else{
			showToast("请先安装微信...");
		}
	}

	private void iniWeChatSDK(){
		// The API object is created and registered once, then reused for later taps.
		if(weChatAPI == null){
			weChatAPI = WXAPIFactory.createWXAPI(this, Config.WX_API_ID, true);
			weChatAPI.registerApp(Config.WX_API_ID);
		}
	}

	class NormalLoginCallback extends RequestCallback{
		@Override
		public void onStart() {
			showProgressDialog("正在登录...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			showToast(getString(R.string.alert_internet));
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();
			Data data = Data.preprocess(result);

			if(data != null){
				if(data.getCode() == 0){
					try{
						systemOut(""+data.getResult().toString());


						// Normal login reads merchantData, while QQ and WeChat read usersData;
						// setLoginWay records 0, 1 or 2 for the three routes.
						getApp().getCurrentUser().parse(data.getResult().optJSONObject("merchantData"));
						getApp().getCurrentUser().setLoginWay(0);//普通登陆
						getApp().getCurrentUser().setIsLogin(true);


						showToast("登录成功!");

						// MainPage is started before this page finishes, so Back does not return
						// to the login screen.
						startActivity(new Intent(LoginPage.this,MainPage.class));
						finish();

					}catch (Exception e){
						e.printStackTrace();
						showToast("数据解析错误!");
					}
				}else
					showToast(data.getMsg());
			}else
				showToast("服务器请求错误");
		}
	}

	class QQLoginCallback extends RequestCallback{

		@Override
		public void onStart() {
			showProgressDialog("正在登录...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			showToast(getString(R.string.alert_internet));
			// The QQ session is logged out on every failure path, so the next tap in startQQLogin
			// takes the login branch instead of the logout branch.
			mTencent.logout(LoginPage.this);
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();

			Data data = Data.preprocess(result);
			if(data != null){
				if(data.getCode() == 0){
					try {
						getApp().getCurrentUser().parse(data.getResult().optJSONObject("usersData"));
						getApp().getCurrentUser().setLoginWay(1);//QQ登录


						// Without a contact phone the user is parsed, but it is not marked logged
						// in, the page stays open and no message is shown.
						if(!TextUtils.isEmpty(getApp().getCurrentUser().getContactPhone())){
							getApp().getCurrentUser().setIsLogin(true);
							showToast("登录成功");
							startActivity(new Intent(LoginPage.this,MainPage.class));
							finish();
						}
					}catch (Exception e){
						e.printStackTrace();
						showToast(getString(R.string.alert_parse));
						mTencent.logout(LoginPage.this);
					}
				}else{
					showToast(getString(R.string.alert_server));
					mTencent.logout(LoginPage.this);
				}
			}else{
				showToast(getString(R.string.alert_server));
				mTencent.logout(LoginPage.this);
			}
		}
	}

	class WXLoginCallback extends RequestCallback{

		@Override
		public void onStart() {
			showProgressDialog("正在登录...");
		}

		@Override
		public void onError(Exception e) {
			cancelProgressDialog();
			showToast(R.string.alert_internet);
			code = null;
		}

		@Override
		public void onSuccess(String result) {
			cancelProgressDialog();

			Data data = Data.preprocess(result);
			// Cleared before the result is examined, so whatever the outcome, a later onResume
			// does not resend the same code.
			code = null;
			if(data != null){
				if(data.getCode() == 0){

					try {
						getApp().getCurrentUser().parse(data.getResult().optJSONObject("usersData"));
						getApp().getCurrentUser().setLoginWay(2);//微信登录

						if(!TextUtils.isEmpty(getApp().getCurrentUser().getContactPhone())){
							getApp().getCurrentUser().setIsLogin(true);
							showToast("登录成功");
							startActivity(new Intent(LoginPage.this,MainPage.class));
							finish();
						}

					}catch (Exception e) {
						e.printStackTrace();
						showToast(getString(R.string.alert_parse));
					}

				}else
					showToast(data.getMsg());
			}else
				showToast(R.string.alert_server);
		}
	}

	@Override
	public void onReceiveLocation(BDLocation bdLocation) {
		// Each fix replaces location entirely, so a login always sends the latest fix received.
		if(bdLocation != null){
			location = new LocationEntity();
			location.setCityCode(bdLocation.getCityCode());
			location.setLocationDetail(bdLocation.getAddress().address);
			location.setLatitude(bdLocation.getLatitude());
			location.setLongitude(bdLocation.getLongitude());
		}
	}

}
