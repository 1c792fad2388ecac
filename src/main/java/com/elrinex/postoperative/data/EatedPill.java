/*
 * Regroups medication plans by dose time: each EatedPill holds one time and a map from drug name
 * to the dose taken then.
 */
package com.elrinex.postoperative.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class EatedPill {

	private HashMap<String,String> mDoses;
	private String mTime;
	
	public EatedPill() {
		mDoses=new HashMap<String, String>();
	}

	/**
	 * Each plan's per string is split on commas, then each entry on a space into time and dose;
	 * "08:00 1,20:00 2" gives pills for 08:00 and 20:00 with doses 1 and 2. Pills keep first-seen
	 * order, and an entry with no space throws ArrayIndexOutOfBoundsException.
	 */
	public static List<EatedPill> createPills(List<MedicationPlan> plans) {
		List<EatedPill> pills=new ArrayList<EatedPill>();
		
		for(MedicationPlan plan:plans) {
			String[] strs=plan.getmPer().split(",");
			for(int i=0;i<strs.length;i++) {
				String[] s=strs[i].split(" ");
				String t=s[0];
				String dose=s[1];
				
				EatedPill pill=isContainPill(pills, t);
				if(pill==null) {
					pill=new EatedPill();
					pills.add(pill);
					pill.mTime=t;
				}
				// Keyed by plan name, so two plans with the same name at one time keep only the
				// later dose.
				pill.mDoses.put(plan.getmName(), dose);
			}
		}
		
		return pills;
	}
	
	public HashMap<String, String> getmDoses() {
		return mDoses;
	}

	public void setmDoses(HashMap<String, String> mDoses) {
		this.mDoses = mDoses;
	}

	public String getmTime() {
		return mTime;
	}

	public void setmTime(String mTime) {
		this.mTime = mTime;
	}

	/**
	 * Linear scan by exact time string; returns null when no pill has that time yet.
	 */
	private static EatedPill isContainPill(List<EatedPill> pills,String time) {
		EatedPill pill=null;
		Iterator<EatedPill> iterator=pills.iterator();
		while(iterator.hasNext()) {
			EatedPill t=iterator.next();
			if(t.mTime.equals(time)) {
				pill=t;
				break;
			}
		}
		return pill;
	}
}
