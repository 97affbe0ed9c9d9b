/*
 * Base screen for the app's activities. onCreate drives a fixed sequence of subclass hooks, and
 * the class supplies shared helpers for views, resources, toasts, dialogs and fragment switching.
 * The hooks run as preSetContentView, contentViewResourceId, setViews, setListeners, setAdapters,
 * then afterAll, so data prepared in the first hook is ready when views are bound. Every click the
 * activity listens to, including the yes/no dialog buttons, reaches onClick(View). That method
 * first turns dialog buttons into onSure or onCancel with the stored action, then passes the click
 * on to the subclass's onClick(int, View). The application's single receiver is registered for the
 * activity's lifetime, and the activity records itself as the top activity on each resume.
 */
package base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.sinata.smarttravelprovider.R;

import java.util.List;

import utils.Utils;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends FragmentActivity implements Controller {

    /**
     * 应用对象
     *
     * @return
     */
    protected BaseApplication getApp() {
        return BaseApplication.getApp();
    }

    /**
     * Toast
     */
    private Toast simpleToast;
    /**
     * 当前正在生效的Fragment的索引
     */
    protected int shownPage = 0;
    /**
     * 所有的Fragment
     */
    protected List<Fragment> fragments;
    /**
     * 进度条
     */
    protected ProgressDialog progressDialog;
    /**
     * 普通的单一确认按钮的Dialog
     */
    protected View contentView;
    /**
     * 选择照片的对话框
     */
    protected Dialog chooseImageDialog;
    /**
     * 普通的用户选择Dialog
     */
    protected Dialog dialog;
    /**
     * 有“确定”“取消”两个选项的Dialog
     */
    protected Dialog yesOrNo;
    /**
     * 设置Toast是否显示在最后一个面板上
     * 在{@link #onPause()}中，设置为<b>false</b>
     * 在{@link #onResume()}中，设置为<b>true</b>
     */
    private boolean canToastShow = true;
    /**
     * 用于区别要处理【确定】按钮的时候使用的事件
     */
    private int action;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Paired with unregisterReceiver in onDestroy; every activity registers the same receiver
        // object, which the application owns.
        registerReceiver(getApp().getReceiver(), new IntentFilter(BaseReceiver.ACTION));
        // Runs before setContentView, so this hook can only prepare data; views become reachable
        // in setViews.
        preSetContentView();
        setContentView(contentViewResourceId());
        // setViews must come before setListeners and setAdapters, because both use the view fields
        // it fills.
        setViews();
        setListeners();
        setAdapters();
        afterAll();
    }

    @Override
    protected void onResume() {
        super.onResume();
        canToastShow = true;
        // Each resume makes this the application's top activity; nothing here clears it, so it
        // names the last activity resumed.
        getApp().setTopActivity(this);
    }

    @Override
    protected void onPause() {
        canToastShow = false;
        // A pending toast is cancelled so it stops showing once this screen pauses.
        if (simpleToast != null) {
            simpleToast.cancel();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(getApp().getReceiver());
    }

    /**
     * 获得资源图片方法
     *
     * @param resourceId
     * @return
     */
    public Drawable findDrawable(int resourceId) {
        // Context.getDrawable exists only from API 21; older devices go through Resources.
        return android.os.Build.VERSION.SDK_INT >= 21 ? getDrawable(resourceId) : getResources()
                .getDrawable(resourceId);
    }

    /**
     * 显示进度条
     *
     * @param msg 提示信息
     */
    public Dialog showProgressDialog(String msg) {
        // One ProgressDialog is created lazily and reused, and later calls only change its
        // message. setCancelable(false) means the back key cannot close it, so
        // cancelProgressDialog must be called.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setIndeterminate(false);
            progressDialog.setCancelable(false);
        }
        progressDialog.setMessage(msg);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * 取消进度条
     */
    public void cancelProgressDialog() {
        // Does nothing if the dialog was never created or is not showing.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.cancel();
        }
    }

    /**
     * 显示选择照片的对话框，如果第一次显示的话，需要进行一个初始化
     */
    protected void showChooseImageDialog() {
        // Built once. Its three options report clicks to this activity, so their ids reach the
        // subclass through onClick(int, View).
        if (chooseImageDialog == null) {
            View v = View.inflate(this, R.layout.popup_choose_image, null);
            View camera = v.findViewById(R.id.choose_image_selection_01);
            View localImgs = v.findViewById(R.id.choose_image_selection_02);
            View cancel = v.findViewById(R.id.choose_image_selection_03);
            camera.setOnClickListener(this);
            localImgs.setOnClickListener(this);
            cancel.setOnClickListener(this);
            chooseImageDialog = createBottomUpDialog(v);
        }
        chooseImageDialog.show();
    }

    /**
     * 根据资源id获得组件
     *
     * @param id
     * @return
     */
    @SuppressWarnings("unchecked")
    protected <T extends View> T get(int id) {
        // Unchecked cast to whatever type the caller assigns the result to. A wrong type fails
        // with ClassCastException at that assignment, and an id not in the layout gives null.
        return (T) findViewById(id);
    }

    /**
     * 获得颜色
     *
     * @param id
     * @return
     */
    protected int findColor(int id) {
        // Context.getColor exists only from API 23; older devices use Resources, and
        // findColorStateList follows the same split.
        return Build.VERSION.SDK_INT >= 23 ? getColor(id) : getResources().getColor(id);
    }

    /**
     * 获得颜色表
     *
     * @param id
     * @return
     */
    protected ColorStateList findColorStateList(int id) {
        return Build.VERSION.SDK_INT >= 23 ? getColorStateList(id) : getResources().getColorStateList(id);
    }

    /**
     * 切换Fragment
     *
     * @param which
     * @param container
     */
    protected void switchFragment(int which, int container) {
        // Requires fragments to be set. Asking for the page already shown does nothing. For
        // example, with shownPage 0 and fragment 2 not yet added, fragment 2 is added to container
        // and shown, fragment 0 is hidden, and shownPage becomes 2; switching back to 0 later only
        // shows and hides.
        if (which == shownPage) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Hidden fragments stay added, so switching back to one reuses the same instance.
        if (!fragments.get(which).isAdded()) {
            transaction.add(container, fragments.get(which)).show(fragments.get(which)).hide(fragments.get(shownPage)).commit();
        } else {
            transaction.show(fragments.get(which)).hide(fragments.get(shownPage)).commit();
        }
        shownPage = which;
    }

    /**
     * 切换Fragment
     *
     * @param which
     * @param container
     */
    protected void switchFragmentWithAnimation(int which, int container, int animation1, int animation2) {
        if (which == shownPage) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        // Custom animations apply only to operations added after them, so they are set before add,
        // show and hide.
        transaction.setCustomAnimations(animation1, animation2);
        if (!fragments.get(which).isAdded()) {
            transaction.add(container, fragments.get(which)).show(fragments.get(which)).hide(fragments.get(shownPage)).commit();
        } else {
            transaction.show(fragments.get(which)).hide(fragments.get(shownPage)).commit();
        }
        shownPage = which;
    }

    /**
     * After a recreation a FragmentPagerAdapter on the pager shows the fragments the system
     * restored, not the new ones in pages, so each restored one takes its place in pages.
     */
    @SuppressWarnings("unchecked")
    protected <T extends Fragment> void takeRestoredPages(ViewPager pager, List<T> pages) {
        for (int i = 0; i < pages.size(); i++) {
            // The tag has the form FragmentPagerAdapter uses when item ids equal positions. For
            // example, pager id 42 and index 1 give "android:switcher:42:1".
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + pager.getId() + ":" + i);
            if (restored != null) {
                pages.set(i, (T) restored);
            }
        }
    }

    /**
     * 获得一个自定义的Dialog，其宽度横向占满屏幕（左右留出内边距），高度自适应
     *
     * @return
     */
    public Dialog getCustomizedDialog(View contentView) {
        // Uses the single dialog field, so each call swaps new content into the same Dialog.
        // getSureDialog and every other caller of this overload therefore share one window.
        if (dialog == null) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        dialog.setContentView(contentView);
        dialog.getWindow().getDecorView()
                .setBackgroundResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // 15dp side padding on a transparent decor view keeps the full-width content away from the
        // screen edges.
        dialog.getWindow()
                .getDecorView()
                .setPadding(Utils.dp2Px(this, 15), 0, Utils.dp2Px(this, 15), 0);
        // The new width and height take effect only through setAttributes below.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }

    /**
     * 定制一个Dialog，可指定内边距，宽度横向占满，高度自适应
     *
     * @param contentView
     * @param leftPadding
     * @param topPadding
     * @param rightPadding
     * @param bottomPadding
     * @return
     */
    public Dialog getCustomizedDialog(View contentView, int leftPadding, int topPadding, int rightPadding, int bottomPadding) {
        // Unlike the one-argument overload, this creates a new Dialog on every call.
        Dialog d = new Dialog(this);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(contentView);
        d.getWindow().getDecorView()
                .setBackgroundResource(android.R.color.transparent);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        d.getWindow()
                .getDecorView()
                .setPadding(leftPadding, topPadding, rightPadding, bottomPadding);
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        return d;
    }

    /**
     * 获取选择的Dialog
     *
     * @param title
     * @param content
     * @param yes
     * @param no
     * @return
     */
    public Dialog getYesOrNoDialog(String title, String content, String yes,
                                   String no) {
        // Built only on the first call; the texts passed are set on every call. Empty texts keep
        // the ones shown before (the layout's defaults at first).
        if (yesOrNo == null) {
            // Both buttons report to this activity, where onClick turns them into onSure or
            // onCancel with the last stored action. The click alone does not close the dialog;
            // cancelYesOrNo does.
            View v = getLayoutInflater().inflate(
                    R.layout.dialog_with_yes_and_no, null);
            v.findViewById(R.id.dialog_yes).setOnClickListener(this);
            v.findViewById(R.id.dialog_no).setOnClickListener(this);
            // 30dp side padding, and a touch outside does not dismiss it.
            yesOrNo = getCustomizedDialog(v, Utils.dp2Px(this, 30), 0,
                    Utils.dp2Px(this, 30), 0);
            yesOrNo.setCanceledOnTouchOutside(false);
        }
        TextView tv;
        if (!TextUtils.isEmpty(title)) {
            tv = (TextView) yesOrNo.findViewById(R.id.dialog_title);
            tv.setText(title);
        }
        if (!TextUtils.isEmpty(content)) {
            tv = (TextView) yesOrNo.findViewById(R.id.dialog_message);
            tv.setText(content);
        }
        if (!TextUtils.isEmpty(yes)) {
            tv = (TextView) yesOrNo.findViewById(R.id.dialog_yes);
            tv.setText(yes);
        }
        if (!TextUtils.isEmpty(no)) {
            tv = (TextView) yesOrNo.findViewById(R.id.dialog_no);
            tv.setText(no);
        }
        return yesOrNo;
    }

    /**
     * 显示一个选择，这个选择有“标题”“内容”“确定”“取消”四个部分组成
     *
     * @param title   标题
     * @param content 内容
     * @param action  点击确定按钮事件的区别
     */
    public void showYesOrNo(String title, String content, int action) {
        // Stored before showing, so the later button click passes this same value to onSure or
        // onCancel. The button texts are passed as null, so they keep whatever text they had
        // before.
        this.action = action;
        getYesOrNoDialog(title, content, null, null).show();
    }

    /**
     * 显示一个选择，这个选择由“内容”“确定”“取消”组成
     *
     * @param content 内容
     * @param action  点击确定按钮时的事件的区别
     */
    public void showYesOrNo(String content, int action) {
        showYesOrNo(null, content, action);
    }

    /**
     * 取消选择框选择框
     */
    public void cancelYesOrNo() {
        if (yesOrNo != null) {
            yesOrNo.cancel();
        }
    }

    /**
     * 从下向上滑动的Dialog
     *
     * @param contentView
     * @return
     */
    public Dialog createBottomUpDialog(View contentView) {

        // Creates a new dialog on each call: pinned to the bottom, full width, animated with the
        // mystyle window animation, and dismissed by a touch outside.
        Dialog d = new Dialog(this, R.style.CustomDialog);
        d.setContentView(contentView);
        Window window = d.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setBackgroundResource(android.R.color.transparent);
        window.setWindowAnimations(R.style.mystyle);
        WindowManager.LayoutParams lp = d.getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        d.getWindow().setAttributes(lp);
        d.setCanceledOnTouchOutside(true);
        return d;
    }

    /**
     * 获得单一按钮确认对话框
     *
     * @return
     */
    public Dialog getSureDialog(String message) {
        // The content view is inflated once and reused, and getCustomizedDialog places it into the
        // shared dialog.
        if (contentView == null) {
            contentView = getLayoutInflater().inflate(R.layout.generic_alert_dialog, null);
        }
        TextView dialog_tv = (TextView) contentView.findViewById(R.id.dialog_text);
        dialog_tv.setText(message);
        return getCustomizedDialog(contentView);
    }

    /**
     * 显示一个Toast
     *
     * @param message
     */
    public void showToast(String message) {
        // One Toast is kept and its text replaced, so quick successive calls update a single toast
        // instead of queuing several. While the activity is paused the message is dropped.
        if (canToastShow) {
            if (simpleToast == null) {
                simpleToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
            }
            simpleToast.setText(message);
            simpleToast.show();
        }
    }

    /**
     * 显示一个Toast
     *
     * @param res
     */
    public void showToast(int res) {
        showToast(getString(res));
    }

    /**
     * 在控制台输出
     *
     * @param message 输出的信息
     */
    public void systemOut(String message) {
        System.err.println("-----------|" + message);
    }

    /**
     * 实现的方法{@link View.OnClickListener#onClick(View)}，先处理选择框的按钮，再与{@link #onClick(int, View)}挂钩
     */
    @Override
    public void onClick(View v) {
        // Dialog buttons are handled first, but every click, dialog buttons included, still goes
        // on to onClick(int, View).
        switch (v.getId()) {
            case R.id.dialog_yes:
                onSure(action);
                break;
            case R.id.dialog_no:
                onCancel(action);
                break;
        }
        onClick(v.getId(), v);
    }

    /**
     * 与{@link View.OnClickListener#onClick(View)}挂钩的方法
     *
     * @param id
     * @param view
     */
    protected abstract void onClick(int id, View view);

    /**
     * 普通的信息对话框点击时，所调用的方法
     *
     * @param isYes
     */
    protected abstract void onDialogClicked(boolean isYes, int action);
}
