/*
 * Describes a medication plan: start and end times, a run flag (MEDICATION_PLAN_RUNING or
 * MEDICATION_PLAN_STOP), a zero time, the medicine, and a dose string that is parsed lazily into a
 * map. Plans sort by start time.
 */
package com.elrinex.postoperative.entity;

import java.util.HashMap;
import java.util.Map;

public class MedicinePlan implements Comparable<MedicinePlan> {
	
	public static final int MEDICATION_PLAN_RUNING = 1;
	public static final int MEDICATION_PLAN_STOP = 0;
	
	private int endTime;
	/**
	剂量 : 		1 10
	时间:  		1 10:00
	剂量:  		1 10:00
	*/
	private String doseStr;
	/**
	 * 开始时间
	 */
	private int start_time;
	/**
	 * 0	停用
	 * 1	启用
	 */
	private int isrun;
	/**
	 * Cache for getMaps; it stays empty until the first call and is cleared by copy.
	 */
	private Map<String, String> maps = new  HashMap<String, String>();
	private long zeroTime;
	private BaseMedicine baseMedicine = new BaseMedicine();
	public int getEndTime() {
		return endTime;
	}
	public void setEndTime(int endTime) {
		this.endTime = endTime;
	}
	
	public int getCycle(){
		return 1;
	}
	public String getDoseStr() {
		return doseStr;
	}
	public void setDoseStr(String doseStr) {
		this.doseStr = doseStr;
	}
	public int getStart_time() {
		return start_time;
	}
	public void setStart_time(int start_time) {
		this.start_time = start_time;
	}
	public int getIsrun() {
		return isrun;
	}
	public void setIsrun(int isrun) {
		this.isrun = isrun;
	}
	public Map<String, String> getMaps() {
		/**
		剂量 : 		1 10
		时间:  		1 10:00
		剂量:  		1 10:00
		*/
		if(maps.size() == 0 && doseStr != null){
			// Entries are split on commas, then each into key and value on one space, so "1
			// 10:00,2 20:00" yields {1=10:00, 2=20:00}. An entry without a space throws an index
			// error, and a repeated key keeps its last value.
			String[] mapStr = doseStr.split(",");
			for (String string : mapStr) {
				String[] value = string.split(" ");
				maps.put(value[0], value[1]);
			}
		}
		return maps;
	}
	public long getZeroTime() {
		return zeroTime;
	}
	public void setZeroTime(long zeroTime) {
		this.zeroTime = zeroTime;
	}
	public void copy(MedicinePlan model) {
		this.doseStr = model.getDoseStr();
		// Clearing the cache makes the next getMaps reparse the newly copied doseStr instead of
		// returning the old entries.
		this.maps.clear();
		this.endTime = model.getEndTime();
		this.isrun = model.getIsrun();
		this.start_time = model.getStart_time();
		this.zeroTime = model.getZeroTime();
		// The medicine object is shared with the source plan, not duplicated.
		this.baseMedicine = model.getBaseMedicine();
	}

	public BaseMedicine getBaseMedicine() {
		return baseMedicine;
	}

	public void setBaseMedicine(BaseMedicine baseMedicine) {
		this.baseMedicine = baseMedicine;
	}

	@Override
	public int compareTo(MedicinePlan another) {
		if(start_time < another.start_time){
			return -1;
		}else if(start_time == another.start_time){
			return  0;
		}
		return 1;
	}
}
