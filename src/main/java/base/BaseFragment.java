/*
 * Gives fragments a fixed setup sequence. onCreate runs preSetContentView. onCreateView then
 * caches the host activity, inflates the layout from contentViewResourceId, and calls setViews,
 * setListeners, setAdapters and afterAll in that order. The get, resource and toast helpers depend
 * on that cached view and activity, so they work only from onCreateView onward.
 */
package base;

import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment implements Controller {

    protected BaseActivity activity;

    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preSetContentView();
    }

    protected <T extends View> T get(int id) {
        return (T) contentView.findViewById(id);
    }

    protected BaseApplication getApp() {
        return BaseApplication.getApp();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        activity = (BaseActivity) getActivity();
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        contentView = inflater.inflate(contentViewResourceId(), container, false);
        setViews();
        setListeners();
        setAdapters();
        afterAll();
        return contentView;
    }


    /**
     * SDK 21 added Context.getDrawable, so older levels fall back to Resources.getDrawable.
     */
    public   Drawable findDrawable(int id) {
        return  android.os.Build.VERSION.SDK_INT >= 21 ? activity.getDrawable(id) : activity.getResources().getDrawable
                (id);
    }

    public int findColor(int id) {
        return  Build.VERSION.SDK_INT >= 23 ? activity.getColor(id) : activity.getResources().getColor(id);
    }

    public ColorStateList findColorList(int id) {
        return Build.VERSION.SDK_INT >= 23 ? activity.getColorStateList(id) : activity.getResources()
                .getColorStateList(id);
    }

    public void showToast(int resId) {
        activity.showToast(resId);
    }

    public void showToast(String msg) {
        activity.showToast(msg);
    }

    public static void systemErr(String msg) {
        System.err.println("--------------------|" + msg);
    }
}
