/*
 * Central constants for the app plus a lazily created singleton bound to an Android Context. The
 * constants cover the character set, a server base address assembled from string pieces, image
 * dimensions, a JavaScript bridge tag, and the relative endpoint paths for hotel, room, activity,
 * finance, image, goods and after-sale requests. The singleton must be created through
 * createInstance before the static screenWidth and screenHeight helpers are used. After that it
 * caches the screen size on first read and builds one Universal Image Loader configuration and one
 * set of display options, each shared by every later caller.
 */
package config;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import utils.Utils;

public final class Config {
	
	public static final String CHAR_SET = "utf-8";
	public static final String HOST_IP = "www.hotel-admin.example"; 
	public static final String PORT = "/";
	public static final String INTERFACE = "app.server";
	public static final String PROTOCOL = "http://";
	public static final String ADDRESS = PROTOCOL + HOST_IP + PORT + INTERFACE;
	public static final String HTML_ADDRESS = "http://" + HOST_IP + "/";
	
	public static final int IMG_WIDTH = 480;
	public static final int IMG_HEIGHT = 800;
	
	public static final String MAIN_DOMAIN = "";
	
	public static final String QQ_API_ID = "";
	public static final String WX_API_ID = "";
	public static final String QQ_LOGIN = "";
	public static final String WX_LOGIN = "";
	
	public static final String JS_INTERFACE_TAG = "JsInterface";
	
	/*****************业务层相关******************/
	public static final float MAP_ZOOM_GAP = 1f;
	
	/*****************接口调用常量******************/
	public static final String GET_CHECKSUM = "app/sms/sendMsgLogD";
	/**
	 * Endpoint values here and below are paths without a leading slash or host, and none of them
	 * is combined with ADDRESS inside this class.
	 */
	public static final String LOGIN = "app/shop/users/login";
	public static final String FORGET_PASSWORD = "app/shop/users/backLoginWord";
	public static final String CHANGE_BINDED_PHONE = "app/shop/users/bindingNewPhone";
	public static final String CHANGE_PASSWORD = "app/shop/users/updateLoginWord";
	public static final String GET_SYSTEM_INFO = "app/cunstomer/selData";
	public static final String GET_COMMENTS_LIST = "app/shop/evaluation/selData";
	public static final String SELLER_REPLY = "app/shop/evaluation/merchantReply";
	public static final String SET_REFUND_RULE = "app/shop/rule/setRule";
	public static final String GET_REFUND_RULES = "app/shop/rule/getRule";
	public static final String CANCEL_HOTEL_ORDER = "app/order/cancelOrder";
	public static final String LEFT_RETURN = "app/shop/hotel/order/confirmLeave";
	/**
	 * Holds the same path as CANCEL_HOTEL_ORDER, so both names reach one endpoint.
	 */
	public static final String REFUSE_BY_SHORTAGE = "app/order/cancelOrder";
	public static final String CONFIRM_ORDER = "app/shop/hotel/order/confirmOrder";
	public static final String CONFIRM_CHECK_IN = "app/shop/hotel/order/confirmCheckIn";
	public static final String GET_ORDER_LIST = "app/shop/hotel/order/selData";
	public static final String GET_INCOME_DETAIL= "app/shop/finance/incomeAndBranch";
	public static final String GET_SETTLEMENT_RECORD = "app/shop/finance/selStatisticsLog";
	public static final String GET_FINACIAL_DATA = "app/shop/finance/selStatistics";
	public static final String SET_CHECKED = "app/shop/room/roomReservationLogAdd";
	public static final String UPLOAD_IMG = "app/img/add";
	public static final String GET_IMGS = "app/img/selData";
	public static final String DEL_IMGS = "app/img/del";
	public static final String DELETE_ORDER = "app/shop/order/delOrder";
	public static final String GET_HOTEL_MANAGEMENT_DATA = "app/shop/hotel/selData";
	public static final String CONFIRM_PRERESERVE = "app/shop/activity/setUpBook";
	public static final String GET_PRERESERVE_INFO = "app/shop/activity/selBook";
	public static final String GET_ROOMS_INFO = "app/shop/room/list";
	public static final String LOCK_OR_UNLOCK_ROOM = "app/shop/room/updateVisible";
	public static final String UPLOAD_OR_UNLOAD_ROOM = "app/shop/room/updateStatus";
	public static final String GET_STAIRS_LIST = "app/shop/floor/list";
	//获取指定楼层信息
	public static final String GET_FILTRATION = "app/shop/floor/allList";
	public static final String GET_ROOM_SETS = "app/shop/hotelPackage/list";
	public static final String GET_ROOM_TYPES = "app/shop/apartmentLayout/list";
	public static final String GET_RELATED_TYPES = "app/shop/activity/selOptionalApartment";
	public static final String LOCK_OR_UNLOCK_STAIRS = "app/shop/floor/updateVisible";
	public static final String LOCK_UNLOCK_ROOM_TYPE= "app/shop/apartmentLayout/updateVisible";
	public static final String LOCK_UNLOCK_ROOM_SET = "app/shop/hotelPackage/updateVisible";
	public static final String ADD_OR_EDIT_STAIRS = "app/shop/floor/update";
	public static final String CONFIRM_CONTINUE = "app/shop/activity/setUpContinuity";
	public static final String GET_CONTINUE_INFO = "app/shop/activity/selContinuity";
	public static final String CONFIRM_TIME_LIMITED = "app/shop/activity/setUpTimeLimit";
	public static final String GET_TIME_LIMITED_INFO = "app/shop/activity/selTimeLimit";
	public static final String CONFIRM_TONIGHT_SALE = "app/shop/activity/setUpMarkdownSale";
	public static final String GET_TONIGHT_SALE = "app/shop/activity/selMarkdownSale";
	public static final String ADD_OR_EDIT_SET = "app/shop/hotelPackage/update";
	public static final String ADD_OR_EDIT_TYPE = "app/shop/apartmentLayout/update";
	public static final String SET_HOTEL_FACILITIES = "app/shop/hotel/setUpFacilities";
	public static final String SET_MERCHANT_LOGO = "app/shop/hotel/setUpLogo";
	public static final String SET_HOTEL_ADDRESS = "app/shop/hotel/setUpAddress";
	public static final String SET_DESCRIPTION = "app/shop/hotel/setUpIntroduction";
	public static final String GET_ROOM_DETAIL = "app/shop/room/byId";
	
	/**
	 * Context given to the first createInstance call. The singleton keeps it and passes it to the
	 * screen-size lookups and the image loader builder.
	 */
	private Context context;
	/**
	 * Zero marks a size not yet measured; the getters below replace it on first read.
	 */
	private int screenWidth = 0;
	private int screenHeight = 0;
	private DisplayImageOptions opts;
	private ImageLoaderConfiguration imgConfig;
	
	private Config(Context context){
		this.context = context;
	}
	
	private static Config instance;
	/**
	 * Double-checked creation: only the first call builds the object. The Context passed to any
	 * later call is ignored, and that first instance is returned.
	 */
	public static Config createInstance(Context context){
		if(instance==null){
			synchronized (Config.class) {
				if(instance==null)instance = new Config(context);
			}
		}
		return instance;
	}
	
	/**
	 * Static shortcut to the singleton. createInstance must have run first; otherwise instance is
	 * null and this call throws NullPointerException.
	 */
	public static int screenWidth(){
		return instance.getScreenWidth();
	}
	
	public static int screenHeight(){
		return instance.getScreenHeight();
	}
	
	/**
	 * Measures once through Utils and caches the result. If the measurement itself comes back as
	 * 0, the field stays 0 and the lookup repeats on every call.
	 */
	public int getScreenWidth() {
		if(screenWidth==0)
			screenWidth = Utils.getScreenWidth(context);
		return screenWidth;
	}
	
	public int getScreenHeight() {
		if(screenHeight==0)
			screenHeight = Utils.getScreenHeight(context);
		return screenHeight;
	}
	
	/**
	 * Built once under the class lock, from the Context and library defaults only; every caller
	 * then receives the same configuration object.
	 */
	public ImageLoaderConfiguration getImageLoaderConfiguration(){
		if(imgConfig==null){
			synchronized (Config.class) {
				if(imgConfig==null){
					imgConfig = new ImageLoaderConfiguration.Builder(context).build();
				}
			}
		}
		return imgConfig;
	}
	
	/**
	 * The three drawable ids are used only on the first call, which builds options with memory and
	 * disk caching plus the loading, failure and empty-URI placeholders. Later calls return those
	 * cached options even when they pass different ids, so a second caller asking for other
	 * placeholder images still gets the first ones.
	 */
	public DisplayImageOptions getListDisplayImageOptions(int loading_id,int failed_id,int emptyuri_id){
		if(opts==null){
			synchronized (Config.class) {
				if(opts==null){
					opts = new DisplayImageOptions.Builder()
					.cacheOnDisk(true)
					.cacheInMemory(true)
					.showImageForEmptyUri(emptyuri_id)
					.showImageOnFail(failed_id)
					.showImageOnLoading(loading_id).build();
				}
			}
		}
		return opts;
	}
	
	/*****************商品、商品促销接口******************/
	public static final String GET_GOODS_LIST = "app/shop/goods/selData";
	public static final String DELETE_GOODS = "app/shop/goods/del";
	public static final String UNSHELF_GOODS = "app/shop/goods/unShelf";
	public static final String ON_SHELF_GOODS = "app/shop/goods/onShelf";
	public static final String GET_GOODS_DETAIL = "app/shop/goods/byId";
	public static final String GET_GOODS_ATTRIBUTES = "app/shop/goods/attribute";
	public static final String GET_GOODS_PROMOTIONS = "app/shop/goods/promotion/selData";
	public static final String LOCK_UNLOCK_GOODS_PROMOTIONS = "app/shop/goods/promotion/updateLock";
	
	/*****************商品订单、售后接口******************/
	public static final String GET_GOODS_ORDERS = "app/shop/goods/order/selData";
	public static final String DELETE_GOODS_ORDER = "app/shop/goods/order/del";
	public static final String DELIVER_GOODS_ORDER = "app/shop/goods/order/delivery";
	public static final String GET_AFTER_SALES = "app/shop/afterSale/selData";
	public static final String DELETE_AFTER_SALE = "app/shop/afterSale/del";
	public static final String CONFIRM_AFTER_SALE_RECEIPT = "app/shop/afterSale/confirmReceipt";
	
}
