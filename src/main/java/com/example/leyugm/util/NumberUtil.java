/*
 * Holds one helper that returns the largest value in an int array, or -1 for null or empty input.
 */
package com.example.leyugm.util;

/**
 * 数字工具
 */
public class NumberUtil {

	/**
	 * 数组中的最大值（如瀑布流各列最后可见的位置中最大的一个），空数组为 -1
	 */
	public static int findMax(int[] values) {
		int max = -1;
		if (values != null && values.length > 0) {
			max = values[0];
			for (int value : values) {
				if (value > max) {
					max = value;
				}
			}
		}
		return max;
	}
}
