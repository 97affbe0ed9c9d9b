/*
 * Parses a goods item's attribute response into goods header fields, the list of all attribute
 * values, and one chain of attribute values per sellable combination. Each chain's stock, price
 * and raw id string are stored in maps keyed by that chain. Callers read the chains and maps after
 * parse; before parse they are all null.
 */
package entity;

import anotation.ValueFrom;

import base.BaseEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AttributePageInfo extends BaseEntity {
	
	private ArrayList<LinkedList<AttributeEntity>> attributeChains;
	/**
	 * Keys are LinkedLists, whose equals and hashCode follow their elements. A lookup therefore
	 * needs a list with equal elements in the same order, and a key list changed after insertion
	 * can no longer be found.
	 */
	private HashMap<LinkedList<AttributeEntity>, String> values;
	private HashMap<LinkedList<AttributeEntity>, String> stocks;
	private HashMap<LinkedList<AttributeEntity>, String> prices;
	private ArrayList<AttributeEntity> set;
	
	@ValueFrom(key="goodsId")
	private String goodsId;
	@ValueFrom(key="goodsShopsMoney")
	private String goodsShopsMoney;
	@ValueFrom(key="stockNum")
	private String stockNum;
	@ValueFrom(key="imgUrl")
	private String imgUrl;
	
	@Override
	public <T extends BaseEntity> T parse(JSONObject json) throws Exception {
		// Header fields come from the nested goodsData object, while the rest of the parse reads
		// the outer json.
		super.parse(json.optJSONObject("goodsData"));
		set = new ArrayList<AttributeEntity>();
		addAllToList(json.optJSONArray("attrValueData"),set,AttributeEntity.class);
		JSONArray info = json.optJSONArray("goodsInfoData");
		attributeChains = new ArrayList<LinkedList<AttributeEntity>>();
		stocks = new HashMap<LinkedList<AttributeEntity>, String>();
		prices = new HashMap<LinkedList<AttributeEntity>, String>();
		values = new HashMap<LinkedList<AttributeEntity>, String>();
		// Without goodsInfoData, the chain list and the three maps stay empty but non-null.
		if(info!=null){
			int length = info.length();
			for(int i=0;i<length;i++){
				int chainPosition = 0;
				JSONObject jo = info.optJSONObject(i);
				String[] chain = jo.optString("attributeValue").split(",");
				LinkedList<AttributeEntity> attributeChain = new LinkedList<AttributeEntity>();
				// Walks set once in its own order, matching the attributeValue ids in turn. With
				// set ids 1,2,3,4, '2,4' yields the entries for 2 and 4, but '4,2' yields only 4,
				// because id 2 is never met again after 4.
				for(int j=0;j<set.size()&&chainPosition<chain.length;j++){
					if(set.get(j).getAttrId().equals(chain[chainPosition])){
						attributeChain.add(set.get(j));
						chainPosition+=1;
					}
				}
				// Entries that resolve to equal chains share one map key, so a later entry's
				// stock, price and id string replace the earlier ones, while attributeChains keeps
				// both lists.
				stocks.put(attributeChain, jo.optString("goodsStock"));
				prices.put(attributeChain, jo.optString("goodsMoney"));
				values.put(attributeChain, jo.optString("attributeValue"));
				attributeChains.add(attributeChain);
			}
		}
		return (T) this;
	}

	public ArrayList<LinkedList<AttributeEntity>> getAttributeChains() {
		return attributeChains;
	}

	public void setAttributeChains(
			ArrayList<LinkedList<AttributeEntity>> attributeChains) {
		this.attributeChains = attributeChains;
	}

	public HashMap<LinkedList<AttributeEntity>, String> getStocks() {
		return stocks;
	}

	public void setStocks(HashMap<LinkedList<AttributeEntity>, String> stocks) {
		this.stocks = stocks;
	}

	public HashMap<LinkedList<AttributeEntity>, String> getPrices() {
		return prices;
	}

	public void setPrices(HashMap<LinkedList<AttributeEntity>, String> prices) {
		this.prices = prices;
	}

	public HashMap<LinkedList<AttributeEntity>, String> getValues() {
		return values;
	}

	public void setValues(HashMap<LinkedList<AttributeEntity>, String> values) {
		this.values = values;
	}

	public ArrayList<AttributeEntity> getSet() {
		return set;
	}

	public void setSet(ArrayList<AttributeEntity> set) {
		this.set = set;
	}

	public String getGoodsId() {
		return goodsId;
	}

	public void setGoodsId(String goodsId) {
		this.goodsId = goodsId;
	}

	public String getGoodsShopsMoney() {
		return goodsShopsMoney;
	}

	public void setGoodsShopsMoney(String goodsShopsMoney) {
		this.goodsShopsMoney = goodsShopsMoney;
	}

	public String getStockNum() {
		return stockNum;
	}

	public void setStockNum(String stockNum) {
		this.stockNum = stockNum;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
	
}
