package com.ibm.nlutools.modelaccuracytesttool.views;

import java.text.NumberFormat;

/**
 *  Each statistics entry (precision,recall) will require
 * the number correct, along with the total. The percentage is
 * calculated and a toString method is provided.
 * 
 */
class StatisticFormat {
	/**
	 * The ratio is computed once here. A total of 0 yields NaN for 0/0 or Infinity in floating
	 * point, not an exception.
	 */
	public StatisticFormat(int correct, int total) {
		this.correct = correct;
		this.total = total;	
		percentage = (double)correct/(double)total;
	}

	public int getCorrect() {
		return correct;
	}

	public double getPercentage() {
		return this.percentage;
	}
	
	public int getTotal() {
		return this.total;
	}

    public String toString() {
    	NumberFormat nf = NumberFormat.getInstance();
    	nf.setMaximumFractionDigits(2);
    	// The percent uses at most two decimals and locale separators. Example: 2 of 3 gives
    	// "66.67 (2/3)" and 3 of 4 gives "75 (3/4)".
    	String str = nf.format(percentage * 100) + " (" + Integer.toString(correct) + "/" + Integer.toString(total) + ")";
    	return str;
    }
    
    double percentage;
	int correct;
	int total;
	
}
