/*
 * A single-column wheel of strings shown in a bottom-up dialog. The wheel and dialog are built on
 * the first showPicker call. setData replaces the items and resets the selection to 0. When
 * scrolling stops, or either button is pressed, the current index goes to the optional
 * OneColumnListener. The picker never dismisses itself; callers use cancelPicker.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import java.util.ArrayList;
import java.util.Arrays;

import widget.OnWheelScrollListener;
import widget.WheelView;
import widget.adapters.AbstractWheelTextAdapter;
import widget.adapters.WheelViewAdapter;

public class OneColumnPicker implements OnWheelScrollListener, View.OnClickListener{

	private Dialog dialog;
	private ArrayList<String> data;
	private WheelViewAdapter adapter;
	private BaseActivity activity;
	private WheelView wheel;
	private OneColumnListener listener;
	private int selected=0;
	
	public OneColumnPicker(BaseActivity activity){
		this.activity = activity;
		data = new ArrayList<String>();
		adapter = new WheelAdapter(activity);
	}
	
	/**
	 * A null list fails in addAll, unlike the array overload. When the wheel already exists, its
	 * adapter is reattached so it reads the new items and goes back to the first item. That step
	 * is skipped for an empty list.
	 */
	public void setData(ArrayList<String> data){
		clearData();
		selected = 0;
		this.data.addAll(data);
		if(wheel!=null){
			wheel.setViewAdapter(adapter);
			if(this.data.size()>0)
				wheel.setCurrentItem(0,false);
		}
	}
	
	/**
	 * A null or empty array just leaves the picker empty.
	 */
	public void setData(String[] data){
		clearData();
		selected = 0;
		if(data != null && data.length > 0)
			this.data.addAll(Arrays.asList(data));
		if(wheel!=null){
			wheel.setViewAdapter(adapter);
			if(this.data.size()>0)
				wheel.setCurrentItem(0,false);
		}
	}
	
	public void clearData(){
		data.clear();
	}
	
	public void setOneColumnListener(OneColumnListener l){
		this.listener = l;
	}
	
	class WheelAdapter extends AbstractWheelTextAdapter{

		protected WheelAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return data.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			return data.get(index);
		}
		
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {
		
	}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// The index is recorded even with no listener set.
		selected = wheel.getCurrentItem();
		if(listener!=null)
			listener.onScrolled(this, selected);
	}

	public void showPicker() {
		if(dialog == null){
			View view = View.inflate(activity, R.layout.popup_price_picker, null);
			wheel = (WheelView) view.findViewById(R.id.price_picker_picker);
			wheel.setViewAdapter(adapter);
			wheel.addScrollingListener(this);
			View cancel = view.findViewById(R.id.price_picker_cancel);
			View sure = view.findViewById(R.id.price_picker_sure);
			cancel.setOnClickListener(this);
			sure.setOnClickListener(this);
			dialog = activity.createBottomUpDialog(view);
		}
		//每次显示前重新设置适配器以刷新数据
		wheel.setViewAdapter(adapter);
		dialog.show();
	}

	
	/***
	 * 若选择框正在显示就取消
	 */
	public void cancelPicker(){
		if(dialog != null){
			if(dialog.isShowing())
				dialog.cancel();
		}
	}
	
	@Override
	public void onClick(View v) {
		// selected is only updated from the wheel when a listener is set, because the assignment
		// sits inside the guarded call.
		switch(v.getId()){
		case R.id.price_picker_cancel:
			if(listener!=null)
				listener.onPickerCancel(this, selected = wheel.getCurrentItem());
			break;
		case R.id.price_picker_sure:
			if(listener!=null)
				listener.onPickerSure(this, selected = wheel.getCurrentItem());
			break;
		}
	}

	public static interface OneColumnListener{
		/**当滚动停止时回调该方法*/
		void onScrolled(OneColumnPicker picker,int pos);
		/**点击了确定按钮，回调该方法*/
		void onPickerSure(OneColumnPicker picker,int pos);
		/**点击了取消按钮，回调该方法*/
		void onPickerCancel(OneColumnPicker picker,int pos);
	}
}
