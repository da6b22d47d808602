/*
 * Collects per-key counts and overall counters for a model accuracy test and turns them into
 * StatisticFormat figures for the Stats dialog. The counts come from six maps from key to Integer
 * and from integer counters, all of which must be filled, together with the test type, before
 * calculateAccuracy runs. For type 2 that call builds only the all-sentence and unique-sentence
 * figures. For other types it builds one raw row and one threshold row per key plus two overall
 * figures. Rows are Vectors of the key followed by two StatisticFormat cells, the layout Stats
 * displays and sorts.
 */
package com.ibm.nlutools.modelaccuracytesttool.views;

import com.ibm.nlutools.modelaccuracytesttool.ModelAccuracyTestPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

/**
 * This class contains all data structures and methods for tracking statistics and accuracy for model
 * accuracy test
 */
public class StatsInfo {

	/**
	 * Each map goes from a key to an Integer count; totals supplies the key set, and for
	 * non-type-2 tests every one of its keys must also be present in the five other maps, or
	 * unboxing the missing null throws.
	 */
	private HashMap totals=null;
	private HashMap totalsWithDups = null;
	private HashMap correct = null;
	private HashMap correctWithDups = null;
	private HashMap correctWithThreshold = null;
	private HashMap correctWithThresholdAndDups = null;
	
	
	/**
	 * Overall counters; calculateAccuracy reads the correct and accept counters and the two
	 * sentence totals as numerators and denominators.
	 */
	int num_single=0;
	int num_multiple=0;
	int correct_single=0;
	int correct_single_accept=0;
	int correct_multiple_accept =0;
	int correct_multiple_reject =0;
	int correct_multiple=0;
	int totalTestSentences=0;
	int totalTestSentencesWithDups=0;
	/**
	 * Null until calculateAccuracy runs for a test whose type is not 2.
	 */
	private StatisticFormat overallRawModelStats;
	private StatisticFormat overallModelStatsWithThreshold;
	
	/**
	 * statistics for simple model mode
	 */
	private StatisticFormat allSentenceStats;
	/**
	 * Both sentence figures are set only in the type 2 branch of calculateAccuracy.
	 */
	private StatisticFormat uniqueSentenceStats;


	/**
	 * ModelAccuracy table view data
	 */
	Vector actionResults = new Vector();
	/**
	 * Filled by calculateAccuracy and returned by reference through getActionResults; Stats turns
	 * them into arrays for its two tables.
	 */
	Vector actionResultsWithThreshold = new Vector();
	
	/**
	 * The test type
	 */
	private int type;
	
	public int getCorrect_multiple() {
		return correct_multiple;
	}
	public void setCorrect_multiple(int correct_multiple) {
		this.correct_multiple = correct_multiple;
	}
	public int getCorrect_multiple_reject() {
		return correct_multiple_reject;
	}
	public void setCorrect_multiple_reject(int correct_multiple_reject) {
		this.correct_multiple_reject = correct_multiple_reject;
	}
	public int getCorrect_single() {
		return correct_single;
	}
	public void setCorrect_single(int correct_single) {
		this.correct_single = correct_single;
	}
	public int getCorrect_single_accept() {
		return correct_single_accept;
	}
	public void setCorrect_single_accept(int correct_single_accept) {
		this.correct_single_accept = correct_single_accept;
	}
	public int getNum_multiple() {
		return num_multiple;
	}
	public void setNum_multiple(int num_multiple) {
		this.num_multiple = num_multiple;
	}
	public int getNum_single() {
		return num_single;
	}
	public void setNum_single(int num_single) {
		this.num_single = num_single;
	}
 

	public StatsInfo(){
		totals=new HashMap();
		correct=new HashMap();
		totalsWithDups=new HashMap();
		correctWithDups=new HashMap();
		correctWithThreshold=new HashMap();
		correctWithThresholdAndDups=new HashMap();
	}
	/**
	 * The map getters return the live maps, so counts put through them land in the maps
	 * calculateAccuracy reads; the setters replace a map as a whole.
	 */
	public HashMap getCorrect() {
		return correct;
	}
	public void setCorrect(HashMap correct) {
		this.correct = correct;
	}
	public HashMap getTotals() {
		return totals;
	}
	public void setTotals(HashMap totals) {
		this.totals = totals;
	}
	public int getCorrect_multiple_accept() {
		return correct_multiple_accept;
	}
	public void setCorrect_multiple_accept(int correct_multiple_accept) {
		this.correct_multiple_accept = correct_multiple_accept;
	}
	public int getTotalTestSentences() {
		return totalTestSentences;
	}
	public void setTotalTestSentences(int totalTestSentences) {
		this.totalTestSentences = totalTestSentences;
	}
	public int getTotalTestSentencesWithDups() {
		return totalTestSentencesWithDups;
	}
	public void setTotalTestSentencesWithDups(int totalTestSentencesWithDups) {
		this.totalTestSentencesWithDups = totalTestSentencesWithDups;
	}
	public HashMap getCorrectWithDups() {
		return correctWithDups;
	}
	public void setCorrectWithDups(HashMap correctWithDups) {
		this.correctWithDups = correctWithDups;
	}
	public HashMap getTotalsWithDups() {
		return totalsWithDups;
	}
	public void setTotalsWithDups(HashMap totalsWithDups) {
		this.totalsWithDups = totalsWithDups;
	}
	public HashMap getCorrectWithThreshold() {
		return correctWithThreshold;
	}
	public void setCorrectWithThreshold(HashMap correctWithThreshold) {
		this.correctWithThreshold = correctWithThreshold;
	}
	public HashMap getCorrectWithThresholdAndDups() {
		return correctWithThresholdAndDups;
	}
	public void setCorrectWithThresholdAndDups(HashMap correctWithThresholdAndDups) {
		this.correctWithThresholdAndDups = correctWithThresholdAndDups;
	}
	public Vector getActionResults() {
		return getActionResults(false);
	}
	public Vector getActionResults(boolean withThreshold) {
		// false selects the raw rows and true the threshold rows.
		return withThreshold?actionResultsWithThreshold:actionResults;
	}
	/**
	 * @return the type
	 */
	public int getType() {
		return type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(int type) {
		this.type = type;
	}
	/**
	 * @return the allSentenceStats
	 */
	public StatisticFormat getAllSentenceStats() {
		return allSentenceStats;
	}
	
	/**
	 * @return uniqueSentenceStats
	 */
	public StatisticFormat getUniqueSentenceStats(){
		return uniqueSentenceStats;
	}
	
	/**
	 * Gets the overall model accuracy statistics (without threshold applied), for the table overview.
	 */
	public StatisticFormat getOverallModelStats(){
		return getOverallModelStats(false);
	}
	/**
	 * Gets the overall model accuracy statistics for the table overview.
	 * @param threshold whether the threshold is applied
	 */
	public StatisticFormat getOverallModelStats(boolean threshold){
		return threshold?overallModelStatsWithThreshold:overallRawModelStats;
	}

	/**
	 * Calculates the statistics for reporting.
	 */
	public void calculateAccuracy(){
		// type 2 is the simple model test
		if (getType()==2){
			// Unique accuracy divides correct_single by the unique sentence count; the
			// all-sentence figure takes its correct count from correctWithDups under one
			// resource-defined key rather than per-key entries.
			uniqueSentenceStats=new StatisticFormat(getCorrect_single(), getTotalTestSentences());
			allSentenceStats=new StatisticFormat((Integer)getCorrectWithDups().get(ModelAccuracyTestPlugin.getResourceString("Stats.SLM.CorrectWithDups.Key")), getTotalTestSentencesWithDups());
			return;
		}
		
		// Clearing first lets calculateAccuracy run again without doubling the rows.
		actionResults.clear();
		actionResultsWithThreshold.clear();
		
		Vector row=null;
		// A TreeSet orders the keys naturally, so the rows start in sorted key order; the keys
		// must be mutually comparable.
		Iterator itr=new TreeSet(getTotals().keySet()).iterator();
		while (itr.hasNext()){
			row=new Vector();
			// Lookups use the key's string form, which matches the stored key when the maps are
			// keyed by strings.
			String key=itr.next().toString();
			row.add(key);
			int total=((Integer)getTotals().get(key)).intValue();
 		    int correct = ((Integer)getCorrect().get(key)).intValue();
			int correctWithDups=((Integer)getCorrectWithDups().get(key)).intValue();
			int totalsWithDups=((Integer)getTotalsWithDups().get(key)).intValue();
 
				
			// Row layout: key, correct over total without duplicates, then the same pair of counts
			// including duplicates.
			row.add(new StatisticFormat(correct, total));
			row.add(new StatisticFormat(correctWithDups, totalsWithDups));
			
			actionResults.add(row);
		}
		
		// Example: 40 single and 10 multiple correct out of 60 sentences gives StatisticFormat(50,
		// 60); the threshold figure uses the accepted counts over the same 60.
		overallRawModelStats=new StatisticFormat(getCorrect_single() + getCorrect_multiple(), getTotalTestSentences());
		overallModelStatsWithThreshold=new StatisticFormat(getCorrect_single_accept()+ getCorrect_multiple_accept(), getTotalTestSentences());
		
		itr=new TreeSet(getTotals().keySet()).iterator();
		while (itr.hasNext()){
			row=new Vector();
			String key=itr.next().toString();
			row.add(key);
			int total=((Integer)getTotals().get(key)).intValue();
			int correctWithThreshold = ((Integer)getCorrectWithThreshold().get(key)).intValue();
			int correctWithThresholdAndDups=((Integer)getCorrectWithThresholdAndDups().get(key)).intValue();
			int totalsWithDups=((Integer)getTotalsWithDups().get(key)).intValue();
				
			// Threshold rows keep the same denominators as the raw rows and swap in the counts
			// that met the threshold, so the two tables line up key by key.
			row.add(new StatisticFormat(correctWithThreshold, total));
			row.add(new StatisticFormat(correctWithThresholdAndDups, totalsWithDups));
			actionResultsWithThreshold.add(row);
		}
	}
}
