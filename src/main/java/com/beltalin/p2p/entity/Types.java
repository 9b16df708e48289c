/*
 * Maps bank codes to icon drawables and bank names, and turns a JSON array string resource of
 * code/name objects into either a map or a list of Bank objects. initialize reads that resource
 * and overwrites the display names held by ValidBankDefine; otherwise its constants keep their
 * built-in names. ValidCardTypeDefine can be renamed the same way through a map keyed by card-type
 * code.
 */
package com.beltalin.p2p.entity;

import android.content.Context;

import com.beltalin.p2p.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class Types {
	
	/**
	 * 根据bankCode获取对应的图片资源
	 */
	public static int getImage(String code) {
		int image = R.drawable.bank_icon_00;
		// The code is upper-cased first, so "icbc" and "ICBC" both give bank_icon_01. Any
		// unmatched code keeps bank_icon_00, and a null code throws NullPointerException here.
		String s = code.toUpperCase();
		if (s.equals("ICBC")) {
			image = R.drawable.bank_icon_01;
		} else if (s.equals("CMB")) {
			image = R.drawable.bank_icon_02;
		} else if (s.equals("CCB")) {
			image = R.drawable.bank_icon_03;
		} else if (s.equals("COMM")) {
			image = R.drawable.bank_icon_04;
		} else if (s.equals("ABC")) {
			image = R.drawable.bank_icon_05;
		} else if (s.equals("BOC")) {
			image = R.drawable.bank_icon_06;
		} else if (s.equals("CIB")) {
			image = R.drawable.bank_icon_07;
		} else if (s.equals("SPDB")) {
			image = R.drawable.bank_icon_08;
		} else if (s.equals("CMBC")) {
			image = R.drawable.bank_icon_09;
		} else if (s.equals("CNCB")) {
			image = R.drawable.bank_icon_10;
		} else if (s.equals("CEB")) {
			image = R.drawable.bank_icon_11;
		} else if (s.equals("HXB")) {
			image = R.drawable.bank_icon_12;
		} else if (s.equals("PSBC")) {
			image = R.drawable.bank_icon_13;
		} else if (s.equals("PAB")) {
			image = R.drawable.bank_icon_14;
		} else if (s.equals("GDB")) {
			image = R.drawable.bank_icon_15;
		} else if (s.equals("PBSC")) {
			image = R.drawable.bank_icon_16;
		}
		return image;
	}
	
	/**
	 * 初始化Types类，用Xml资源内的定义更新java Class内的银行名称
	 * @param context
	 */
	public static void initialize(Context context) {
		// 银行名称
		Map<String,String> bankCodeNameMap = jsonArray2Map(context.getString(R.string.bank_code_name_map),
				"code", "name");
		ValidBankDefine.setBankName(bankCodeNameMap);
	}
	
	/**
	 * 根据银行编码查询银行名称
	 * @param code 银行编码
	 * @return 银行名称
	 */
	public static String getBankName(Context context, String code) {
		// The resource is parsed again on every call. The lookup is case-sensitive, so unlike
		// getImage a lowercase code returns null.
		Map<String,String> bankCodeNameMap = jsonArray2Map(context.getString(R.string.bank_code_name_map),
				"code", "name");
		return bankCodeNameMap.get(code);
	}
	
	public static Map<String, String> jsonArray2Map(String jsonArrayString, String keyName, String valueName) {
		Map<String, String> map = new HashMap<String, String>();
		// On a JSONException the map keeps the pairs read so far: if the third object lacks
		// valueName, only the first two are returned. A repeated key keeps the later value.
		try {
			JSONArray array = new JSONArray(jsonArrayString);
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String key = obj.getString(keyName);
				String value = obj.getString(valueName);
				map.put(key, value);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
	
	/**
	 * Parses the same way as jsonArray2Map but keeps every entry as a Bank object in array order,
	 * duplicates included.
	 */
	public static ArrayList<Bank> jsonArray2BankList(String jsonArrayString, String keyName, String valueName) {
		ArrayList<Bank> list = new ArrayList<Bank>();
		try {
			JSONArray array = new JSONArray(jsonArrayString);
			for(int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				String key = obj.getString(keyName);
				String value = obj.getString(valueName);
				Bank bank = new Bank();
				bank.bankCode = key;
				bank.bankName = value;
				list.add(bank);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}
	
	public enum ValidBankDefine {
		ICBC("工商银行"),
		CMB("招商银行"),
		CCB("建设银行"),
		COMM("交通银行"),
		ABC("农业银行"),
		BOC("中国银行"),
		CIB("兴业银行"),
		SPDB("浦发银行"),
		CMBC("民生银行"),
		CNCB("中信银行"),
		CEB("光大银行"),
		HXB("华夏银行"),
		PSBC("邮政储蓄银行"),
		PAB("平安银行"),
		GDB("广发银行");
			
		private String mBankName;
		
		ValidBankDefine(String name) {
			setBankName(name);
		}
		
		public String getBankName() {
			return mBankName;
		}
		
		private void setBankName(String name) {
			mBankName = name;
		}
		
		/**
		 * Matches map keys against constant names such as "CMB". Constants missing from the map
		 * keep their current name, and a change lasts for the whole process because enum constants
		 * are shared.
		 */
		public static void setBankName(Map<String, String> bankNameMap) {
			for (ValidBankDefine bankDef : ValidBankDefine.values()) {
				if (bankNameMap.containsKey(bankDef.name())) {
					bankDef.setBankName(bankNameMap.get(bankDef.name()));
				}
			}
		}
	}
	
	public enum ValidCardTypeDefine {
		DebitCard("借记卡", "1"),
		CreditCard("信用卡", "2");
			
		private String mName;
		private String mCode;
		
		ValidCardTypeDefine(String name, String code) {
			setTypeName(name);
			setTypeCode(code);
		}
		
		public String getTypeName() {
			return mName;
		}
		
		public String getTypeCode() {
			return mCode;
		}
		
		public void setTypeName(String name) {
			mName = name;
		}
		
		public void setTypeCode(String code) {
			mCode = code;
		}
		
		/**
		 * Keys here are the type codes "1" and "2", not the constant names.
		 */
		public static void setTypeName(Map<String, String> typeNameMap) {
			for (ValidCardTypeDefine typeDef : ValidCardTypeDefine.values()) {
				if (typeNameMap.containsKey(typeDef.getTypeCode())) {
					typeDef.setTypeName(typeNameMap.get(typeDef.getTypeCode()));
				}
			}
		}
	}
}
