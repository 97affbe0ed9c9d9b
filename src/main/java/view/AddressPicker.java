/*
 * A three-column province, city and district picker shown in a bottom-up dialog. The constructor
 * starts loading the address entries. When they arrive, init sorts them into three lists using
 * their P1, P2 and P3 fields. Stopping the first wheel rebuilds the city and district lists, and
 * stopping the second rebuilds the district list. The three selected indices are read by
 * getAddressFullName and getSelectedEntity. The confirm and cancel buttons report to the activity,
 * which reads the result and calls cancel.
 */
package view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import asyntask.LoadAddress;

import base.BaseActivity;

import com.sinata.smarttravelprovider.R;

import entity.AddressEntity;

import java.util.ArrayList;

import widget.OnWheelScrollListener;
import widget.WheelView;
import widget.adapters.AbstractWheelTextAdapter;

public class AddressPicker implements OnWheelScrollListener{
	
	private Dialog dialog;
	private ArrayList<AddressEntity> one,two,three;//三级省市区的列表项
	private OneAdapter oneAdapter;
	private TwoAdapter twoAdapter;
	private ThreeAdapter threeAdapter;
	private BaseActivity activity;
	private WheelView oneV,twoV,threeV;
	private int firstSelected = 0 ,secondSelected =0,thirdSelected = 0;//三个列表移动到的item位置
	private ArrayList<AddressEntity> addresses;
	private boolean hasLoaded = false;//是否加载完毕了
	
	public AddressPicker(BaseActivity context){
		this.activity = context;
		one = new ArrayList<AddressEntity>();
		two = new ArrayList<AddressEntity>();
		three  = new ArrayList<AddressEntity>();
		oneAdapter = new OneAdapter(context);
		twoAdapter = new TwoAdapter(context);
		threeAdapter = new ThreeAdapter(context);
		// The result handler stores the entries and splits them. Until it has run, all three lists
		// are empty and showAddressPicker only shows a toast.
		new LoadAddress(){
			@Override
			protected void onPostExecute(ArrayList<AddressEntity> result) {
				addresses = result;
				init();
			}
			
		}.execute();
	}

	/**初始化地址列表中的省市等item*/
	private void init() {
		// A province has P2 and P3 of zero. An entry is only tested against the first province or
		// first city after that one has been added, so children listed before their parent are not
		// picked up.
		for(AddressEntity one:addresses){
			if(one.getP2() == 0 && one.getP3() == 0)//这是省的列表
				this.one.add(one);
			if(this.one.size()>0){//如果省的列表有值了
				AddressEntity zero = this.one.get(0);//省列表的首项
				if(zero.getCode() != one.getCode() && zero.getP1() == one.getP1() && one.getP3() == 0)
					this.two.add(one);//与首个省P1相同且不为3级地址的其他项，是市的列表
			}
			if(this.two.size()>0){//如果市的列表有值了
				AddressEntity zero = this.two.get(0);//市列表的首项
				if(zero.getCode() != one.getCode() && zero.getP2() == one.getP2() && zero.getP1() == one.getP1())
					this.three.add(one);//与首个市P1、P2都相同的其他项，是区的列表
			}
		}
		//为列表设置适配器
		if(oneV != null)
			oneV.setViewAdapter(oneAdapter);
		
		// Each wheel is null until showAddressPicker builds the dialog, so loading may finish
		// first; the adapters are then attached when the dialog is built.
		if(twoV != null)
			twoV.setViewAdapter(twoAdapter);
	
		if(threeV != null)
			threeV.setViewAdapter(threeAdapter);
		
		hasLoaded = true;//数据加载完毕了
	}
	
	/**
	 * Collects every entry that shares the province's P1 and has P3 of zero, except the province
	 * itself. zero ends up as the first city added, or null if none matched. That city then drives
	 * the district list.
	 */
	private void refreshSecond(AddressEntity e){
		two.clear();
		AddressEntity zero = null;
		for(AddressEntity one:addresses){
			if(one.getCode() != e.getCode() && one.getP1() == e.getP1()  && one.getP3() == 0)
				this.two.add(one);			
			if(this.two.size() == 1)
				zero = this.two.get(0);
		}
		this.twoV.setViewAdapter(twoAdapter);
		this.twoV.setCurrentItem(secondSelected = 0);//刷新二级列表，并定位到初始位置
		refreshThird(zero);//刷新三级列表
	}
	
	/**
	 * A null city, as from a province without cities, leaves the district list empty. Otherwise it
	 * takes every other entry sharing the city's P1 and P2. Either way the third index returns to
	 * 0.
	 */
	private void refreshThird(AddressEntity e){
		three.clear();
		if(e!=null){//如果二级列表不为空了，就填充三级列表
			for(AddressEntity one:addresses){
				if(one.getCode() != e.getCode() && one.getP1() == e.getP1() && one.getP2() == e.getP2())
					this.three.add(one);
			}
		}
		this.threeV.setViewAdapter(threeAdapter);
		this.threeV.setCurrentItem(thirdSelected = 0);
	}
	
	/**
	 * The three adapters differ only in the list they read. Item text is the name cut to its first
	 * four characters, so a six-character name shows four, and an empty list gives empty text.
	 */
	class OneAdapter extends AbstractWheelTextAdapter{

		protected OneAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return one.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			if(one.size() == 0)
				return "";
			String name = one.get(index).getName();
			if(name.length()>4)
				name = (String) name.subSequence(0, 4);
			return name ;
		}
		
	}
	class TwoAdapter extends AbstractWheelTextAdapter{

		protected TwoAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return two.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			if(two.size() == 0)
				return "";
			String name = two.get(index).getName();
			if(name.length()>4)
				name = (String) name.subSequence(0, 4);
			return name ;
		}
		
	}
	
	class ThreeAdapter extends AbstractWheelTextAdapter{

		protected ThreeAdapter(Context context) {
			super(context);
		}

		@Override
		public int getItemsCount() {
			return three.size();
		}

		@Override
		protected CharSequence getItemText(int index) {
			if(three.size() == 0)
				return "";
			String name = three.get(index).getName();
			if(name.length()>4)
				name = (String) name.subSequence(0, 4);
			return name ;
		}
		
	}
	
	/**显示地址选择框*/
	public void showAddressPicker() {
		// Built once, on the first call, even while data is still loading. The buttons' click
		// listener is the activity, which tells them apart by id.
		if(dialog == null){
			View view = View.inflate(activity, R.layout.popup_3_columns_picker, null);
			oneV = (WheelView) view.findViewById(R.id.picker_picker_1);
			twoV = (WheelView) view.findViewById(R.id.picker_picker_2);
			threeV = (WheelView) view.findViewById(R.id.picker_picker_3);
			//设置列表的adapter
			oneV.setViewAdapter(oneAdapter);
			twoV.setViewAdapter(twoAdapter);
			threeV.setViewAdapter(threeAdapter);
			//设置滚动事件监听事件
			oneV.addScrollingListener(this);
			twoV.addScrollingListener(this);
			threeV.addScrollingListener(this);
			//设置确定和取消点击事件
			View cancel = view.findViewById(R.id.picker_cancel);
			View sure = view.findViewById(R.id.picker_sure);
			cancel.setOnClickListener(activity);
			sure.setOnClickListener(activity);
			dialog = activity.createBottomUpDialog(view);
		}
		if(hasLoaded)
			dialog.show();
		else{
			activity.showToast("正在加载数据...");
		}
	}

	/**
	 * 隐藏选项框
	 */
	public void cancel(){
		if(dialog != null){
			dialog.cancel();
		}
	}
	
	@Override
	public void onScrollingStarted(WheelView wheel) {}

	@Override
	public void onScrollingFinished(WheelView wheel) {
		// A new province resets the city and district indices to 0 through refreshSecond and
		// refreshThird before its own index is stored.
		switch(wheel.getId()){
		case R.id.picker_picker_1:
			AddressEntity second = one.get(wheel.getCurrentItem());
			refreshSecond(second);//滚动了省列表后，刷新下面的市，区的列表项
			firstSelected = wheel.getCurrentItem();//设置第一个列表的当前item
			break;
		case R.id.picker_picker_2:
			// A province without cities leaves nothing to look up.
			if(two.size() == 0)
				break;
			AddressEntity third = two.get(wheel.getCurrentItem());
			refreshThird(third);//刷新第3个列表
			secondSelected = wheel.getCurrentItem();
			break;
		case R.id.picker_picker_3:
			thirdSelected = wheel.getCurrentItem();
			break;
		}
	}

	/**
	 * Joins the chosen names with spaces and skips an empty level, so a city without districts
	 * leaves a trailing space.
	 */
	public String getAddressFullName(){//获取全名
		StringBuffer sb = new StringBuffer();
		sb.append(one.get(firstSelected).getName()+" ");
		if(two.size() != 0 && secondSelected < two.size())
			sb.append(two.get(secondSelected).getName()+" ");
		if(three.size() != 0 && thirdSelected < three.size())
			sb.append(three.get(thirdSelected).getName());
		return sb.toString();
	}
	
	/**
	 * Returns the deepest level with a valid selection: district, else city, else province.
	 */
	public AddressEntity getSelectedEntity(){
		if(three.size() != 0 && thirdSelected<three.size())//三级全选的
			return three.get(thirdSelected);
		if(two.size() != 0 && secondSelected<two.size())//选了2级地址的
			return two.get(secondSelected);
		return one.get(firstSelected);//一级地址的
	}
}
