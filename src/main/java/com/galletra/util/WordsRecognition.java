/*
 * Static lookup tables map Chinese and Arabic numeral characters to values for reading numbers and
 * money amounts. They cover zeros, digits in plain and formal forms, units from ten to thousand,
 * units from ten thousand upward, decimal markers, and currency units given as multiples of the
 * base unit. All maps are filled once in the static initializer.
 */
package com.galletra.util;

import java.util.HashMap;
import java.util.Map;

public class WordsRecognition {

	private static Map<String, Integer> zeroMap = new HashMap<String, Integer>();
	private static Map<String, Integer> numberMap = new HashMap<String, Integer>();
	private static Map<String, Integer> lowUnitMap = new HashMap<String, Integer>();
	/**
	 * Long is needed because 兆 is 10^12, past the int limit of 2147483647.
	 */
	private static Map<String, Long> highUnitMap = new HashMap<String, Long>();
	private static Map<String, Integer> dotMap = new HashMap<String, Integer>();
	/**
	 * Each value is a multiplier in the base unit: 3 with 角 is 0.3 and 5 with 分 is 0.05.
	 */
	private static Map<String, Double> currencyUnitMap = new HashMap<String, Double>();

	static {
		zeroMap.put("〇", 0);
		zeroMap.put("零", 0);
		zeroMap.put("0", 0);

		numberMap.put("一", 1);
		numberMap.put("二", 2);
		numberMap.put("三", 3);
		numberMap.put("四", 4);
		numberMap.put("五", 5);
		numberMap.put("六", 6);
		numberMap.put("七", 7);
		numberMap.put("八", 8);
		numberMap.put("九", 9);

		numberMap.put("壹", 1);
		numberMap.put("贰", 2);
		numberMap.put("叁", 3);
		numberMap.put("肆", 4);
		numberMap.put("伍", 5);
		numberMap.put("陆", 6);
		numberMap.put("柒", 7);
		numberMap.put("捌", 8);
		numberMap.put("玖", 9);

		numberMap.put("1", 1);
		numberMap.put("2", 2);
		numberMap.put("3", 3);
		numberMap.put("4", 4);
		numberMap.put("5", 5);
		numberMap.put("6", 6);
		numberMap.put("7", 7);
		numberMap.put("8", 8);
		numberMap.put("9", 9);
		numberMap.put("\u8cae", 8);
		numberMap.put("\u4e24", 9);

		// Units below 万 are kept in their own map, apart from the 万-and-above units in
		// highUnitMap.
		lowUnitMap.put("十", 10);
		lowUnitMap.put("拾", 10);

		lowUnitMap.put("百", 100);
		lowUnitMap.put("佰", 100);

		lowUnitMap.put("千", 1000);
		lowUnitMap.put("仟", 1000);

		highUnitMap.put("万", 10000L);
		highUnitMap.put("萬", 10000L);

		highUnitMap.put("亿", 100000000L);
		highUnitMap.put("億", 100000000L);

		highUnitMap.put("兆", 1000000000000L);

		dotMap.put("点", 0);
		dotMap.put(".", 0);

		currencyUnitMap.put("块", 1.0);
		currencyUnitMap.put("快", 1.0);
		currencyUnitMap.put("圆", 1.0);
		currencyUnitMap.put("元", 1.0);
		currencyUnitMap.put("园", 1.0);

		currencyUnitMap.put("角", 0.1);
		currencyUnitMap.put("毛", 0.1);

		currencyUnitMap.put("分", 0.01);
	}

}
