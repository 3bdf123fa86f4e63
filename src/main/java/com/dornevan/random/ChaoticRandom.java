/*
 * Generates a chaotic sequence: each rnd2nd call maps the last value through trigonometric terms
 * scaled by r and keeps the result as the next seed.
 */
package com.dornevan.random;

public class ChaoticRandom {

	private double mSeed, mR;

	public ChaoticRandom(double seed, double r) {
		mSeed = seed;
		mR = r;
	}

	//  Chaotic Map Function 2nd
	public double rnd2nd() {
		double angle = 1.605 * mSeed;
		double d = Math.cos(angle) - Math.sin(angle);
		double z = Math.tan(angle + 0.8025);
		return (mSeed = mR * Math.abs(d) / (Math.abs(z) + 0.344));
	}
}
