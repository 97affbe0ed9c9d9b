/*
 * Holds process-wide state: a static reference to itself, the shared broadcast receiver, the
 * database helper, the current user, the last resumed activity, and one slot for handing an object
 * from one screen to the next. onCreate sets all of this up and starts the Baidu map SDK and
 * location service. Until onCreate has run, the static getters return null.
 */
package base;

import android.app.Application;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.SDKInitializer;

import database.DataBaseHelper;

import entity.UserEntity;

import location.BaiduLocation;

/**
 * 基础application
 */

public class BaseApplication extends Application {
    private static BaseApplication app;
    private BaseReceiver receiver;
    private BaseActivity topActivity;
    private DataBaseHelper database;
    private UserEntity user;
    private Object bridgeData;
    private BDLocation myLocation;

    @Override
    public void onCreate() {
        super.onCreate();
        // getApp and getInstance both return this field.
        app = this;
        receiver = new BaseReceiver();
        database = new DataBaseHelper(this, "smart_travel");
        user = new UserEntity();
        SDKInitializer.initialize(this);
        BaiduLocation.build(this);
    }

    public static BaseApplication getInstance() {
        return app;
    }

    // Not getUser(): ContextWrapper already has a getUser() that returns a UserHandle.
    public UserEntity getCurrentUser() {
        return this.user;
    }

    public void setUser(UserEntity user) {
        this.user = user;
    }

    public DataBaseHelper getDatabase() {
        return this.database;
    }

    /**
     * 获得应用对象
     *
     * @return
     */
    public static BaseApplication getApp() {
        return app;
    }

    /**
     * 设置当前最上层的Activity
     */
    public void setTopActivity(BaseActivity topActivity) {
        this.topActivity = topActivity;
    }

    /**
     * 获得最上层的Activity
     *
     * @return
     */
    public BaseActivity getTopActivity() {
        return this.topActivity;
    }

    public BaseReceiver getReceiver() {
        return receiver;
    }

    public Object getBridgeData() {
        // Read-once: the value is cleared as it is returned, so a second call gets null. A screen
        // opened without a matching setBridgeData also gets null.
        Object bri = this.bridgeData;
        this.bridgeData = null;
        return bri;
    }

    public void setBridgeData(Object bridgeData) {
        this.bridgeData = bridgeData;
    }
}
