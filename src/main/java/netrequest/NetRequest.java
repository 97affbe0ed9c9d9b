/*
 * Sends a hotel merchant client's requests to its server through one shared OkHttp client, almost
 * always as asynchronous POSTs. Each endpoint method builds a string from key/value pairs,
 * starting with a server entry taken from Config. It passes that string through DES.encryptDES and
 * hands the result to a send overload. The overload places the result in a form field named key,
 * calls the callback's run() on the caller's thread, and then enqueues the request. Methods that
 * carry an image switch to a multipart overload that adds file parts next to the same key field.
 * The only shared state is the static client, whose connect timeout getInstance re-applies on
 * every request.
 */
package netrequest;

import base.BaseApplication;

import cn.sinata.util.DES;

import config.Config;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.net.FileNameMap;
import java.net.URLConnection;
import java.util.concurrent.TimeUnit;

import utils.Utils;

/**
 * Has only static members and every method returns void, so results reach callers only through the
 * callback passed in.
 */
public class NetRequest {

	/**
	 * A single client instance serves every request in the process, so all calls share its
	 * connection pool, its dispatcher threads and the timeout set in getInstance.
	 */
	private static final OkHttpClient mOkHttpClient = new OkHttpClient();

	// 获得OKhttpClient
	private static OkHttpClient getInstance() {
		if (mOkHttpClient != null) {
			// Sets the 10-second connect timeout again before each request is created; read and
			// write timeouts are not touched here.
			mOkHttpClient.setConnectTimeout(10, TimeUnit.SECONDS);
		}

		return mOkHttpClient;
	}

	/**
	 * 异步请求
	 */
	public static void enqueue(Request request, Callback callback) {
		// Queues the call on the client's dispatcher and returns at once; OkHttp then calls
		// onFailure or onResponse on one of its worker threads rather than the caller's thread, so
		// UI work inside the callback has to be posted back.
		getInstance().newCall(request).enqueue(callback);
	}

	/**
	 * Common path for every endpoint method without a file: the encrypted payload travels as one
	 * url-encoded form field named key in a POST body.
	 */
	public static void send(String url, String contentKey, RequestCallback callback) {
		RequestBody requestBody = new FormEncodingBuilder().add("key", contentKey).build();
		Request request = new Request.Builder().url(url).post(requestBody).build();
		// run() executes synchronously on the calling thread before the request is queued, so
		// whatever it does always happens before any network activity; the same object is then
		// handed to enqueue, which means RequestCallback must be usable as an OkHttp Callback.
		callback.run();
		enqueue(request, callback);
	}

	/**
	 * The only GET in this class: it sends no body and no key field, takes a raw Callback, and
	 * runs nothing before enqueuing.
	 */
	public static void normalSend(String url, Callback callback) {
		Request request = new Request.Builder().url(url).build();
		enqueue(request, callback);
	}

	/**
	 * 上传多个文件,文件只在 fileKeys 与 files 数量一致时附加
	 */
	public static void send(String url, String contentKey, String[] fileKeys, File[] files, RequestCallback callback) {
		// The FORM type makes the body multipart/form-data, so text fields and file parts can
		// travel in one request.
		MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
		// The encrypted payload is always the first part, under the same field name key that the
		// url-encoded overload uses.
		multipartBuilder.addFormDataPart("key", contentKey);
		int len = files.length;
		// Files are attached only when both arrays are non-null and non-empty and their lengths
		// match; otherwise the request still goes out with just the key part. For example, keys
		// {"a","b"} with one file adds no file part at all.
		if (files != null && len > 0 && fileKeys != null && fileKeys.length == len) {
			for (int i = 0; i < len; ++i) {
				// Each part's media type is guessed from the file name alone. OkHttp reads the
				// file from disk when the body is written during the asynchronous call, not at
				// this point.
				RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(files[i].getName())), files[i]);
				// Pairs fileKeys[i] with files[i] by index and sends the local file name as the
				// filename. For example, key "floorImg" and file "f1.png" produce a part named
				// floorImg with filename f1.png.
				multipartBuilder.addFormDataPart(fileKeys[i], files[i].getName(), fileBody);
			}
		}
		RequestBody body = multipartBuilder.build();
		Request request = new Request.Builder().url(url).post(body).build();
		// Same order as the url-encoded overload: run() first on the caller's thread, then the
		// asynchronous enqueue.
		callback.run();
		enqueue(request, callback);
	}

	// 只构建表单,不发送请求
	public static void send(String url, String contentKey, String fileKey, File[] files, RequestCallback callback) {
		// Builds the same key part as the other multipart overloads, then adds one part per file.
		MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
		multipartBuilder.addFormDataPart("key", contentKey);
		int len = files.length;
		if (files != null && len > 0) {
			for (int i = 0; i < len; ++i) {
				RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(files[i].getName())), files[i]);
				// Every file part shares the single fileKey name and carries a null filename,
				// whereas the other multipart overloads pass each file's own name.
				multipartBuilder.addFormDataPart(fileKey, null, fileBody);
			}
		}
	}

	/**
	 * 处理单个图片上传的方法
	 */
	public static void send(String url, String contentKey, String fileKey, File file, RequestCallback callback) {
		// Single-file form of the multipart upload. The file must be non-null, because its name is
		// read to guess the type before any body is built.
		MultipartBuilder multipartBuilder = new MultipartBuilder().type(MultipartBuilder.FORM);
		multipartBuilder.addFormDataPart("key", contentKey);
		RequestBody fileBody = RequestBody.create(MediaType.parse(guessMimeType(file.getName())), file);
		// The local file name becomes the part's filename, so the server receives it unchanged.
		multipartBuilder.addFormDataPart(fileKey, file.getName(), fileBody);
		RequestBody body = multipartBuilder.build();
		Request request = new Request.Builder().url(url).post(body).build();
		// As in the other overloads, run() happens before the request is queued.
		callback.run();
		enqueue(request, callback);
	}

	/**
	 * Looks up a MIME type from the name's extension in the JDK's built-in file-name map; the file
	 * contents are never inspected. For example, "room.jpg" yields image/jpeg.
	 */
	private static String guessMimeType(String path) {
		FileNameMap fileNameMap = URLConnection.getFileNameMap();
		String contentTypeFor = fileNameMap.getContentTypeFor(path);
		// A name with an unknown extension or none at all falls back to the generic binary type,
		// so MediaType.parse always receives a usable value.
		if (contentTypeFor == null) {
			contentTypeFor = "application/octet-stream";
		}
		return contentTypeFor;
	}

	/**
	 * 登陆
	 */
	public static void login(String account, String password, String longitude, String latitude, String address,
			String cityCode, RequestCallback callback) {
		// Each endpoint method follows this pattern: the server entry comes first, then the
		// operation's fields under fixed key names, and done() returns the finished string. For
		// login the cityCode parameter is sent under the key city.
		String json = Utils.KeyValueAppender.build("server", Config.LOGIN)
				.append("account", account)
				.append("password", password)
				.append("longitude", longitude)
				.append("latitude", latitude)
				.append("address", address)
				.append("city", cityCode)
				.done();
		// Every endpoint method ends with this call. The built string is encrypted and becomes the
		// key field of a POST to one fixed URL, so requests differ only in their server entry and
		// fields, never in the URL.
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void qqLogin(String openId, String longitude, String latitude, String address, String city,
			RequestCallback callback) {
		// Same fields as login, except that the user is identified by openId alone with no account
		// or password.
		String json = Utils.KeyValueAppender.build("server", Config.QQ_LOGIN)
				.append("openId", openId)
				.append("longitude", longitude)
				.append("latitude", latitude)
				.append("address", address)
				.append("city", city)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void wxLogin(String code, String openId, String longitude, String latitude, String address,
			String city, RequestCallback callback) {
		// Sends both code and openId together with the same location fields as the other login
		// methods.
		String json = Utils.KeyValueAppender.build("server", Config.WX_LOGIN)
				.append("code", code)
				.append("openId", openId)
				.append("longitude", longitude)
				.append("latitude", latitude)
				.append("address", address)
				.append("city", city)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 发送短信验证码
	 */
	public static void getCheckSum(String phone, String account, String type, RequestCallback callback) {
		// phone, account and type are passed through unchanged; this class places no limits on
		// their values.
		String json = Utils.KeyValueAppender.build("server", Config.GET_CHECKSUM)
				.append("phone", phone)
				.append("account", account)
				.append("type", type)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 找回密码的接口
	 */
	public static void forgetPassword(String account, String phone, String newPassword, String smsCode,
			RequestCallback callback) {
		// Appends phone before account, the reverse of the parameter order. Each value has its own
		// key, so only the call's argument order against the signature matters.
		String json = Utils.KeyValueAppender.build("server", Config.FORGET_PASSWORD)
				.append("phone", phone)
				.append("account", account)
				.append("newPassword", newPassword)
				.append("smsCode", smsCode)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void changePassword(String usersId, String password, String newPassword, String smsCode,
			RequestCallback callback) {
		// Identifies the user by usersId and sends the old password, the new password and the SMS
		// code in one payload.
		String json = Utils.KeyValueAppender.build("server", Config.CHANGE_PASSWORD)
				.append("usersId", usersId)
				.append("password", password)
				.append("newPassword", newPassword)
				.append("smsCode", smsCode)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);

	}

	/**
	 * 更换绑定手机号码
	 */
	public static void changeBindedPhone(String usersId, String phone, String newPhone, String smsCode,
			RequestCallback callback) {
		// Sends the current phone and the new phone together with the SMS code.
		String json = Utils.KeyValueAppender.build("server", Config.CHANGE_BINDED_PHONE)
				.append("phone", phone)
				.append("usersId", usersId)
				.append("newPhone", newPhone)
				.append("smsCode", smsCode)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 查询所有订单信息的接口
	 */
	public static void getOrderList(String merchantId, String status, String currentpage, RequestCallback callback) {
		// currentpage is a String, so callers format the page number themselves; status is passed
		// through unchanged.
		String json = Utils.KeyValueAppender.build("server", Config.GET_ORDER_LIST)
				.append("merchantId", merchantId)
				.append("status", status)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 酒店商家取消订单
	 */
	public static void cancelHotelOrder(String tradeNo, String merchantId, RequestCallback callback) {
		// Hotel order actions identify the order by tradeNo and the merchant by merchantId; the
		// later order methods send the same two fields.
		String json = Utils.KeyValueAppender.build("server", Config.CANCEL_HOTEL_ORDER)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void getRoomList(String merchantInfoId, String status, String roomNo, String apartmentLayoutId,
			String hoteFloorId, String timeFrom, String timeTo, String currentpage, RequestCallback callback) {
		// Every filter is appended whatever its value; how the appender treats null or empty
		// filters is decided outside this class.
		String json = Utils.KeyValueAppender.build("server", Config.GET_ROOMS_INFO)
				.append("merchantInfoId", merchantInfoId)
				.append("status", status)
				.append("roomNo", roomNo)
				.append("apartmentLayoutId", apartmentLayoutId)
				.append("hoteFloorId", hoteFloorId)
				.append("timeFrom", timeFrom)
				.append("timeTo", timeTo)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取房间详情
	 */
	public static void getRoomDetail(String id, String merchantInfoId, String timeFrom, String timeTo,
			RequestCallback callback) {
		// Sends the same server value as getRoomList, but with id and the date range instead of
		// the list filters and page.
		String json = Utils.KeyValueAppender.build("server", Config.GET_ROOMS_INFO)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("timeFrom", timeFrom)
				.append("timeTo", timeTo)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 锁定/解除锁定房间
	 */
	public static void lockUnlockRoom(String id, String merchantInfoId, String visible, RequestCallback callback) {
		// One method serves both locking and unlocking; the visible value carries the requested
		// state.
		String json = Utils.KeyValueAppender.build("server", Config.LOCK_OR_UNLOCK_ROOM)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("visible", visible)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 房间上架下架
	 */
	public static void uploadUnloadRoom(String id, String merchantInfoId, String status, RequestCallback callback) {
		// Same shape as lockUnlockRoom, but the state travels under status rather than visible.
		String json = Utils.KeyValueAppender.build("server", Config.UPLOAD_OR_UNLOAD_ROOM)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("status", status)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 因房间已售完拒绝订单
	 */
	public static void refuseByShortage(String tradeNo, String merchantId, RequestCallback callback) {
		// Same two fields as cancelHotelOrder; only the server value differs.
		String json = Utils.KeyValueAppender.build("server", Config.REFUSE_BY_SHORTAGE)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void confirmCheckIn(String tradeNo, String merchantId, RequestCallback callback) {
		// Confirms check-in for the order identified by tradeNo.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_CHECK_IN)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void leaveReturn(String tradeNo, String merchantId, RequestCallback callback) {
		// Same tradeNo and merchantId pair, under the LEFT_RETURN server value.
		String json = Utils.KeyValueAppender.build("server", Config.LEFT_RETURN)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void deleteOrder(String tradeNo, String merchantId, RequestCallback callback) {
		// Deletes an order using the same identifying pair as the other order actions.
		String json = Utils.KeyValueAppender.build("server", Config.DELETE_ORDER)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void getStairsList(String merchantInfoId, String floorName, String visible, String currentpage,
			RequestCallback callback) {
		// Appends currentpage before visible, unlike getRoomSets and getRoomType, which append
		// visible first.
		String json = Utils.KeyValueAppender.build("server", Config.GET_STAIRS_LIST)
				.append("merchantInfoId", merchantInfoId)
				.append("floorName", floorName)
				.append("currentpage", currentpage)
				.append("visible", visible)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void lockUnlockStairs(String id, String merchantInfoId, String visible, RequestCallback callback) {
		// Appends merchantInfoId before id, the reverse of lockUnlockRoom; the field set is
		// otherwise the same.
		String json = Utils.KeyValueAppender.build("server", Config.LOCK_OR_UNLOCK_STAIRS)
				.append("merchantInfoId", merchantInfoId)
				.append("id", id)
				.append("visible", visible)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void getRoomSets(String merchantInfoId, String apaLayoutName, String visible, String currentpage,
			RequestCallback callback) {
		// Takes the same four fields as getRoomType; only the server value tells the two requests
		// apart.
		String json = Utils.KeyValueAppender.build("server", Config.GET_ROOM_SETS)
				.append("merchantInfoId", merchantInfoId)
				.append("apaLayoutName", apaLayoutName)
				.append("visible", visible)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取查询房型楼层数据
	 */
	public static void getFiltration(String merchantInfoId, RequestCallback callback) {
		// Sends only the merchant's id; getTypesAndStairs reuses this server value with one extra
		// field.
		String json = Utils.KeyValueAppender.build("server", Config.GET_FILTRATION)
				.append("merchantInfoId", merchantInfoId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取房型信息
	 */
	public static void getRoomType(String merchantInfoId, String apaLayoutName, String visible, String currentpage,
			RequestCallback callback) {
		// Same field set as getRoomSets, under GET_ROOM_TYPES.
		String json = Utils.KeyValueAppender.build("server", Config.GET_ROOM_TYPES)
				.append("merchantInfoId", merchantInfoId)
				.append("apaLayoutName", apaLayoutName)
				.append("visible", visible)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void lockUnlockRoomType(String id, String merchantInfoId, String visible, RequestCallback callback) {
		// Toggles a room type's visibility through the same id, merchantInfoId and visible trio as
		// the other lock methods.
		String json = Utils.KeyValueAppender.build("server", Config.LOCK_UNLOCK_ROOM_TYPE)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("visible", visible)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 锁定/解除锁定房间套餐
	 */
	public static void lockUnlockRoomSet(String id, String merchantInfoId, String visible, RequestCallback callback) {
		// Same trio of fields, under the room-set server value.
		String json = Utils.KeyValueAppender.build("server", Config.LOCK_UNLOCK_ROOM_SET)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("visible", visible)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void updateRoomSet(String merchantInfoId, String id, String packageName, String apartmentLayoutId,
			String actualPrice, String returnMoney, String isBreakfast, RequestCallback callback) {
		// A single server value covers both adding and editing a set, and the id field is always
		// sent whatever its value. Prices are strings that the caller formats.
		String json = Utils.KeyValueAppender.build("server", Config.ADD_OR_EDIT_SET)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("packageName", packageName)
				.append("apartmentLayoutId", apartmentLayoutId)
				.append("actualPrice", actualPrice)
				.append("returnMoney", returnMoney)
				.append("isBreakfast", isBreakfast)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取房型和楼层
	 */
	public static void getTypesAndStairs(String merchantInfoId, String num, RequestCallback callback) {
		// Same server value as getFiltration, with an extra num field.
		String json = Utils.KeyValueAppender.build("server", Config.GET_FILTRATION)
				.append("merchantInfoId", merchantInfoId)
				.append("num", num)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 编辑楼层信息,可带图片
	 */
	public static void updateStairs(String merchantInfoId, String id, String floorNumber, String floorName,
			File floorImgFile, RequestCallback callback) {
		// The payload is the same whether or not an image comes with it; only the transport
		// changes below.
		String json = Utils.KeyValueAppender.build("server", Config.ADD_OR_EDIT_STAIRS)
				.append("merchantInfoId", merchantInfoId)
				.append("id", id)
				.append("floorNumber", floorNumber)
				.append("floorName", floorName)
				.done();
		// With no image the request goes as a url-encoded form. With an image it goes multipart,
		// with one file part named floorImg next to the same key field.
		if (floorImgFile == null) {
			send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
		} else {
			send("http://www.hotel-server.example/app.server", DES.encryptDES(json), new String[] { "floorImg" },
					new File[] { floorImgFile }, callback);
		}
	}

	/**
	 * 编辑房型信息,可带图片
	 */
	public static void updateRoomType(String merchantInfoId, String id, String apaLayoutName, String isWifi,
			String number, String plane, String isBed, String showerRoom, String facilities, String media,
			String restaurant, String scenery, String otherService, File img, RequestCallback callback) {
		// Thirteen descriptive fields, all strings, are appended in a fixed order after the server
		// entry.
		String json = Utils.KeyValueAppender.build("server", Config.ADD_OR_EDIT_TYPE)
				.append("merchantInfoId", merchantInfoId)
				.append("id", id)
				.append("apaLayoutName", apaLayoutName)
				.append("isWifi", isWifi)
				.append("number", number)
				.append("plane", plane)
				.append("isBed", isBed)
				.append("showerRoom", showerRoom)
				.append("facilities", facilities)
				.append("media", media)
				.append("restaurant", restaurant)
				.append("scenery", scenery)
				.append("otherService", otherService)
				.done();
		// Same switch as updateStairs, with the image part named apaLayoutImg.
		if (img != null) {
			send("http://www.hotel-server.example/app.server", DES.encryptDES(json), new String[] { "apaLayoutImg" },
					new File[] { img }, callback);
		} else {
			send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
		}
	}

	/**
	 * 获取酒店客户评论
	 */
	public static void getCommentsList(String merchantId, String sysLinksId, String scoreGrade, String currentpage,
			RequestCallback callback) {
		// scoreGrade and currentpage pass through as strings for filtering and paging.
		String json = Utils.KeyValueAppender.build("server", Config.GET_COMMENTS_LIST)
				.append("merchantId", merchantId)
				.append("sysLinksId", sysLinksId)
				.append("scoreGrade", scoreGrade)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 商户回复
	 */
	public static void replyBySeller(String evaluationContent, String evaluationId, RequestCallback callback) {
		// The reply text and the evaluation it answers travel in one payload, without a merchant
		// id.
		String json = Utils.KeyValueAppender.build("server", Config.SELLER_REPLY)
				.append("evaluationContent", evaluationContent)
				.append("evaluationId", evaluationId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取酒店管理信息
	 */
	public static void getHotelManagementData(String merchantId, RequestCallback callback) {
		// Fetches management data keyed by merchantId alone.
		String json = Utils.KeyValueAppender.build("server", Config.GET_HOTEL_MANAGEMENT_DATA)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 设置酒店Logo
	 */
	public static void setLogo(String merchantId, File imgFile, RequestCallback callback) {
		// Always sends multipart. imgFile must be non-null, because the multipart overload reads
		// its name while building the part named logoFile.
		String json = Utils.KeyValueAppender.build("server", Config.SET_MERCHANT_LOGO)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), new String[] { "logoFile" },
				new File[] { imgFile }, callback);
	}

	public static void setHotelDescription(String merchantId, String introduction, RequestCallback callback) {
		// Sends the introduction text under the key introduction.
		String json = Utils.KeyValueAppender.build("server", Config.SET_DESCRIPTION)
				.append("merchantId", merchantId)
				.append("introduction", introduction)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void setHotelAddress(String merchantId, String address, RequestCallback callback) {
		// Updates only the address field, keyed by merchantId.
		String json = Utils.KeyValueAppender.build("server", Config.SET_HOTEL_ADDRESS)
				.append("merchantId", merchantId)
				.append("address", address)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void setHotelFacilities(String merchantId, String isWifi, String carPark, String luggageDeposit,
			String swimmingPool, String gym, String pickUpService, RequestCallback callback) {
		// Each facility flag is a separate string field; the variable is named jsonStr here but is
		// built the same way as elsewhere.
		String jsonStr = Utils.KeyValueAppender.build("server", Config.SET_HOTEL_FACILITIES)
				.append("merchantId", merchantId)
				.append("isWifi", isWifi)
				.append("carPark", carPark)
				.append("luggageDeposit", luggageDeposit)
				.append("swimmingPool", swimmingPool)
				.append("gym", gym)
				.append("pickUpService", pickUpService)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(jsonStr), callback);
	}

	/**
	 * 获取图片
	 */
	public static void getImgs(String type, String pid, RequestCallback callback) {
		// type and pid select which images to return; uploadImg sends the same pair.
		String json = Utils.KeyValueAppender.build("server", Config.GET_IMGS)
				.append("type", type)
				.append("pid", pid)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 添加房间预定记录
	 */
	public static void setChecked(String merchantInfoId, String id, String beginTime, String endTime,
			RequestCallback callback) {
		// Sends the booking window as beginTime and endTime strings, formatted by the caller.
		String json = Utils.KeyValueAppender.build("server", Config.SET_CHECKED)
				.append("merchantInfoId", merchantInfoId)
				.append("id", id)
				.append("beginTime", beginTime)
				.append("endTime", endTime)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	public static void confirmOrder(String tradeNo, String merchantId, RequestCallback callback) {
		// Confirms an order using the same tradeNo and merchantId pair as the other order actions.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_ORDER)
				.append("tradeNo", tradeNo)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取商户财务信息
	 */
	public static void getFinancialData(String merchantId, RequestCallback callback) {
		// Requests financial data keyed by merchantId alone.
		String json = Utils.KeyValueAppender.build("server", Config.GET_FINACIAL_DATA)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 查询收入明细接口
	 */
	public static void getIncomeDetails(String merchantId, String startUpdDateStr, String endUpdDateStr,
			RequestCallback callback) {
		// The date bounds are strings passed through unchanged, so their format is fixed by the
		// caller.
		String json = Utils.KeyValueAppender.build("server", Config.GET_INCOME_DETAIL)
				.append("merchantId", merchantId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);

	}

	/**
	 * 查询结算记录接口
	 */
	public static void getSettlementRecord(String merchantId, String startUpdDateStr, String endUpdDateStr,
			RequestCallback callback) {
		// The merchantId argument is sent under the key usersId, not merchantId.
		String json = Utils.KeyValueAppender.build("server", Config.GET_SETTLEMENT_RECORD)
				.append("usersId", merchantId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 根据图片id和路径删除图片
	 */
	public static void deleteImg(String imgUrl, String imgId, RequestCallback callback) {
		// Sends both the image's URL and its id in one payload.
		String json = Utils.KeyValueAppender.build("server", Config.DEL_IMGS)
				.append("imgUrl", imgUrl)
				.append("imgId", imgId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 上传图片
	 */
	public static void uploadImg(File imgFile, String type, String pid, RequestCallback callback) {
		// The type and pid pair goes in the encrypted key field, while the image travels as a
		// separate multipart part named imgFile; imgFile must be non-null.
		String json = Utils.KeyValueAppender.build("server", Config.UPLOAD_IMG)
				.append("type", type)
				.append("pid", pid)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), new String[] { "imgFile" },
				new File[] { imgFile }, callback);
	}

	/**
	 * 根据活动id,查询出和活动id对应的房型信息
	 */
	public static void getRelatedTypes(String activityId, RequestCallback callback) {
		// merchantId is read from the application's current user at call time instead of being
		// passed in. getCurrentUser() must return a user, or the chain throws NullPointerException
		// before any request is built.
		String json = Utils.KeyValueAppender.build("server", Config.GET_RELATED_TYPES)
				.append("activityId", activityId)
				.append("merchantId", BaseApplication.getApp().getCurrentUser().getMerchantId())
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取每晚特价
	 */
	public static void getTonightSale(String merchantId, RequestCallback callback) {
		// The four activity getters that follow each send only merchantId, under different server
		// values.
		String json = Utils.KeyValueAppender.build("server", Config.GET_TONIGHT_SALE)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取预定活动信息
	 */
	public static void getPrereserveInfo(String merchantId, RequestCallback callback) {
		// Same single-field shape as getTonightSale, under GET_PRERESERVE_INFO.
		String json = Utils.KeyValueAppender.build("server", Config.GET_PRERESERVE_INFO)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取连住活动信息
	 */
	public static void getContinueInfo(String merchantId, RequestCallback callback) {
		// Same single-field shape, under GET_CONTINUE_INFO.
		String json = Utils.KeyValueAppender.build("server", Config.GET_CONTINUE_INFO)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取限时活动信息
	 */
	public static void getTimeLimitedInfo(String merchantId, RequestCallback callback) {
		// Same single-field shape, under GET_TIME_LIMITED_INFO.
		String json = Utils.KeyValueAppender.build("server", Config.GET_TIME_LIMITED_INFO)
				.append("merchantId", merchantId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 每晚特价确定接口
	 */
	public static void confirmTonightSale(String activityId, String merchantId, String startUpdDateStr,
			String endUpdDateStr, String ids, String benefitRate, String activityAmount, String discountType,
			String activityRule, RequestCallback callback) {
		// Nine fields define the activity. ids is one string covering all selected room types, and
		// the amounts and rates are strings formatted by the caller.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_TONIGHT_SALE)
				.append("merchantId", merchantId)
				.append("activityId", activityId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.append("ids", ids)
				.append("benefitRate", benefitRate)
				.append("activityAmount", activityAmount)
				.append("discountType", discountType)
				.append("activityRule", activityRule)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 预定确定设置
	 */
	public static void confirmPrereserve(String activityId, String merchantId, String startUpdDateStr,
			String endUpdDateStr, String ids, String benefitRate, String activityAmount, String discountType,
			String activityRule, String matchingDay, RequestCallback callback) {
		// Same fields as confirmTonightSale plus matchingDay.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_PRERESERVE)
				.append("merchantId", merchantId)
				.append("activityId", activityId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.append("ids", ids)
				.append("benefitRate", benefitRate)
				.append("activityAmount", activityAmount)
				.append("discountType", discountType)
				.append("activityRule", activityRule)
				.append("matchingDay", matchingDay)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 连住确定设置
	 */
	public static void confirmContinue(String activityId, String merchantId, String startUpdDateStr,
			String endUpdDateStr, String ids, String benefitRate, String activityAmount, String discountType,
			String activityRule, String matchingDay, RequestCallback callback) {
		// Same field set as confirmPrereserve; only the server value differs.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_CONTINUE)
				.append("merchantId", merchantId)
				.append("activityId", activityId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.append("ids", ids)
				.append("benefitRate", benefitRate)
				.append("activityAmount", activityAmount)
				.append("discountType", discountType)
				.append("activityRule", activityRule)
				.append("matchingDay", matchingDay)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 限时活动确定设置
	 */
	public static void confirmTimeLimited(String activityId, String merchantId, String startUpdDateStr,
			String endUpdDateStr, String ids, String benefitRate, String activityAmount, String discountType,
			String activityRule, String allowBeginTime, String allowEndTime, RequestCallback callback) {
		// Same base fields as confirmTonightSale plus an allowed time window, allowBeginTime and
		// allowEndTime, instead of matchingDay.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_TIME_LIMITED)
				.append("merchantId", merchantId)
				.append("activityId", activityId)
				.append("startUpdDateStr", startUpdDateStr)
				.append("endUpdDateStr", endUpdDateStr)
				.append("ids", ids)
				.append("benefitRate", benefitRate)
				.append("activityAmount", activityAmount)
				.append("discountType", discountType)
				.append("activityRule", activityRule)
				.append("allowBeginTime", allowBeginTime)
				.append("allowEndTime", allowEndTime)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取系统消息信息
	 */
	public static void getSystemInfo(String usersId, RequestCallback callback) {
		// Fetches system messages keyed by usersId.
		String json = Utils.KeyValueAppender.build("server", Config.GET_SYSTEM_INFO)
				.append("usersId", usersId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取退款细则
	 */
	public static void getRefundRules(String merchantInfoId, RequestCallback callback) {
		// Reads the merchant's refund rules; setRefundRules writes them.
		String json = Utils.KeyValueAppender.build("server", Config.GET_REFUND_RULES)
				.append("merchantInfoId", merchantInfoId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 设置退款规则
	 */
	public static void setRefundRules(String id, String merchantInfoId, String chechanRuleOne, String chechanRuleTwo,
			String chechanRuleThree, RequestCallback callback) {
		// Sends all three rule fields at once together with id, so a partial update has to resend
		// the unchanged rules.
		String json = Utils.KeyValueAppender.build("server", Config.SET_REFUND_RULE)
				.append("id", id)
				.append("merchantInfoId", merchantInfoId)
				.append("chechanRuleOne", chechanRuleOne)
				.append("chechanRuleTwo", chechanRuleTwo)
				.append("chechanRuleThree", chechanRuleThree)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 用于加载数据的统一接口
	 */
	public static void loadData(String url, RequestCallback callback) {
		// Unlike every other method, the key field here is empty and never passes through
		// encryption, and the URL is the server base with url appended as is. For example,
		// "x/list" is posted to the base address followed by x/list.
		send("http://www.hotel-server.example/" + url, "", callback);
	}

	/**
	 * 获取商品列表（type：0销售中，1未上架，2售完下架）
	 */
	public static void getGoodsList(String merchantId, String type, String currentpage, RequestCallback callback) {
		// The allowed type values are set by the server; this method passes type through
		// unchanged.
		String json = Utils.KeyValueAppender.build("server", Config.GET_GOODS_LIST)
				.append("merchantId", merchantId)
				.append("type", type)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 删除商品（ids以逗号分隔）
	 */
	public static void deleteGoods(String merchantId, String ids, RequestCallback callback) {
		// ids is a single comma-separated string built by the caller; this method does not split
		// or check it.
		String json = Utils.KeyValueAppender.build("server", Config.DELETE_GOODS)
				.append("merchantId", merchantId)
				.append("ids", ids)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 下架商品
	 */
	public static void unshelfGoods(String merchantId, String ids, RequestCallback callback) {
		// Same merchantId and ids pair as deleteGoods, under UNSHELF_GOODS.
		String json = Utils.KeyValueAppender.build("server", Config.UNSHELF_GOODS)
				.append("merchantId", merchantId)
				.append("ids", ids)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 上架商品
	 */
	public static void onShelfGoods(String merchantId, String ids, RequestCallback callback) {
		// Same field pair, under ON_SHELF_GOODS.
		String json = Utils.KeyValueAppender.build("server", Config.ON_SHELF_GOODS)
				.append("merchantId", merchantId)
				.append("ids", ids)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取商品详情
	 */
	public static void getGoodsDetail(String goodsId, RequestCallback callback) {
		// Keyed only by goodsId, without a merchant id.
		String json = Utils.KeyValueAppender.build("server", Config.GET_GOODS_DETAIL)
				.append("goodsId", goodsId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取商品规格
	 */
	public static void getGoodsAttributes(String goodsId, RequestCallback callback) {
		// Same single goodsId field as getGoodsDetail, under the attributes server value.
		String json = Utils.KeyValueAppender.build("server", Config.GET_GOODS_ATTRIBUTES)
				.append("goodsId", goodsId)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取商品促销列表（isLock：1已锁定，0未锁定）
	 */
	public static void getGoodsPromotions(String merchantId, String isLock, String currentpage,
			RequestCallback callback) {
		// isLock filters the list and currentpage pages it; both are strings.
		String json = Utils.KeyValueAppender.build("server", Config.GET_GOODS_PROMOTIONS)
				.append("merchantId", merchantId)
				.append("isLock", isLock)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 锁定或解锁商品促销
	 */
	public static void lockUnlockGoodsPromotions(String merchantId, String ids, String isLock,
			RequestCallback callback) {
		// One method serves both locking and unlocking, with isLock giving the target state for
		// every id in ids.
		String json = Utils.KeyValueAppender.build("server", Config.LOCK_UNLOCK_GOODS_PROMOTIONS)
				.append("merchantId", merchantId)
				.append("ids", ids)
				.append("isLock", isLock)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取商品订单（state：空为全部，0待付款 1待发货 2待收货 3待评价 4已完成 5已取消）
	 */
	public static void getGoodsOrders(String merchantId, String state, String currentpage, RequestCallback callback) {
		// state passes through as given; the empty value for all orders is decided by the caller.
		String json = Utils.KeyValueAppender.build("server", Config.GET_GOODS_ORDERS)
				.append("merchantId", merchantId)
				.append("state", state)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 删除商品订单
	 */
	public static void deleteGoodsOrder(String merchantId, String id, RequestCallback callback) {
		// A goods order is identified by id, not by tradeNo as hotel orders are.
		String json = Utils.KeyValueAppender.build("server", Config.DELETE_GOODS_ORDER)
				.append("merchantId", merchantId)
				.append("id", id)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 商品订单发货
	 */
	public static void deliverGoodsOrder(String merchantId, String id, String expressName, String expressNo, RequestCallback callback) {
		// The courier name and tracking number travel with the order id in one payload.
		String json = Utils.KeyValueAppender.build("server", Config.DELIVER_GOODS_ORDER)
				.append("merchantId", merchantId)
				.append("id", id)
				.append("expressName", expressName)
				.append("expressNo", expressNo)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 获取售后申请（type：0退款，1退货，2换货）
	 */
	public static void getAfterSales(String merchantId, String type, String currentpage, RequestCallback callback) {
		// type selects the kind of after-sale request and currentpage the page.
		String json = Utils.KeyValueAppender.build("server", Config.GET_AFTER_SALES)
				.append("merchantId", merchantId)
				.append("type", type)
				.append("currentpage", currentpage)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 删除售后申请
	 */
	public static void deleteAfterSale(String merchantId, String id, RequestCallback callback) {
		// Deletes one after-sale request identified by id.
		String json = Utils.KeyValueAppender.build("server", Config.DELETE_AFTER_SALE)
				.append("merchantId", merchantId)
				.append("id", id)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}

	/**
	 * 确认收到买家寄回的商品
	 */
	public static void confirmAfterSaleReceipt(String merchantId, String id, RequestCallback callback) {
		// Uses the same merchantId and id pair as deleteAfterSale, under the receipt server value.
		String json = Utils.KeyValueAppender.build("server", Config.CONFIRM_AFTER_SALE_RECEIPT)
				.append("merchantId", merchantId)
				.append("id", id)
				.done();
		send("http://www.hotel-server.example/app.server", DES.encryptDES(json), callback);
	}
}
