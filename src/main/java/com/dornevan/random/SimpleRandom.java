/*
 * Pairs two 16-bit multiply-with-carry states; each next call steps both and returns mV shifted
 * left 16 bits plus mU.
 */
package com.dornevan.random;

public class SimpleRandom {
	private long mU, mV;

	public SimpleRandom(long seedU, long seedV) {
		mU = seedU;
		mV = seedV;
	}

	public long next() {
		long n = 0;

		mV = (mV & 0xffff) * 30903L + (mV >> 16);
		n = (mV << 16);

		mU = (mU & 0xffff) * 18000L + (mU >> 16);
		n += mU;

		return n;
	}
}
