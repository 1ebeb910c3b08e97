/*
 * Holds a normal distribution's mean, variance and standard deviation; the default constructor
 * gives mean 0 and variance 0.002.
 */
package com.belnezo.indoor.locating.sdk;

public class Gaussian {
	
	Gaussian(){
		mean = 0.0;
		var = 0.002;
		std = Math.sqrt(var);
	}
	Gaussian(double dMean,double dVariance){
		mean = dMean;
		var = dVariance;
		std = Math.sqrt(var);
	}
    /**
     * Takes std as given without deriving it from the variance, so the two values can disagree.
     */
    Gaussian(double dMean, double dVariance, double dStd){
		mean = dMean;
		var  = dVariance;
		std  = dStd;
	}
	double mean;  //mean
	double var;  //variance
	double std;  //standard deviation
	
	public double getMean() {
		return mean;
	}

	public void setMean(double mean) {
		this.mean = mean;
	}
	
	public double getStd() {
		return std;
	}
	public void setStd(double std) {
		this.std = std;
	}
	public double getVar() {
		return var;
	}
	public void setVar(double var) {
		this.var = var;
	}
	/**
	 * Unlike setVar, this recomputes std from the new variance, e.g. var 0.04 gives std 0.2.
	 */
	public void upGaussian(double mean,double var){
		this.var = var;
		this.mean = mean;
		this.std = Math.sqrt(var);
	}
}
