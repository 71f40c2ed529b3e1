/*
 * An immutable pair of floats, read back through getFirst and getSecond.
 */
package com.elveza.android.news.thirdmarket.data.pair;

/**
 * <p>Title: [新三板]浮点数对</p>
 */

public class FloatPair {
	private float first;
	private float second;

	public FloatPair(float first, float second) {
		this.first = first;
		this.second = second;
	}

	public float getFirst() {
		return first;
	}

	public float getSecond() {
		return second;
	}
}
