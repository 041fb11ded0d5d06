/*
 * Tracks progress toward one quest task target as initial, current and target counts, plus a flag
 * saying whether the target is relative. It is built from a task or deserialized through Gson, and
 * written out by getMapWithProperties. getPercentage turns the counts into a fraction in which 1.0
 * means complete.
 */
package com.meldelix.draw2.model.quest;

import com.google.gson.annotations.SerializedName;
import com.meldelix.draw2.model.SMSerializableObject;

import java.util.HashMap;
import java.util.Map;

public class SMQuestProgressReport extends SMSerializableObject {

	@SerializedName(value = "initial")
	private int mInitial;

	@SerializedName(value = "current")
	private int mCurrent;

	@SerializedName(value = "target")
	private int mTarget;

	@SerializedName(value = "isTargetRelative")
	private Boolean mIsTargetRelative;

	public SMQuestProgressReport() {}

	/**
	 * Current starts at 0, and a task comparison type of 1 makes the target relative.
	 */
	public SMQuestProgressReport(final SMQuestTaskVO task) {
		mInitial = task.getInitial();
		mCurrent = 0;
		mTarget = task.getQuantity();
		mIsTargetRelative = task.getComparisonType() == 1;
	}

	@Override
	public Map<String, Object> getMapWithProperties() {
		final Map<String, Object> objectMap = new HashMap<>(4);

		objectMap.put("initial", mInitial);
		objectMap.put("current", mCurrent);
		objectMap.put("target", mTarget);
		objectMap.put("isTargetRelative", mIsTargetRelative);

		return objectMap;
	}

	public int getInitial() {
		return this.mInitial;
	}

	public void setInitial(int initial) {
		this.mInitial = initial;
	}

	public int getCurrent() {
		return this.mCurrent;
	}

	public void setCurrent(int current) {
		this.mCurrent = current;
	}

	public int getTarget() {
		return this.mTarget;
	}

	public void setTarget(int target) {
		this.mTarget = target;
	}

	/**
	 * A target of 0 or less gives 0.0. With initial 3, current 6 and target 10 and a non-relative
	 * target, the result is (6-3)/(10-3) ≈ 0.43; with a relative target the initial value is
	 * ignored, giving 6/10 = 0.6. Current or initial at or above target gives 1.0, and current
	 * below initial gives a negative value.
	 */
	public double getPercentage() {
		double result;

		if (this.mTarget <= 0) {
			result = 0.0;
		} else {
			int initial = (isTargetRelative()) ? 0 : this.mInitial;

			if ((initial < this.mTarget) && (this.mCurrent < this.mTarget)) {
				result = (double) (this.mCurrent - initial) / (this.mTarget - initial);
			} else {
				result = 1.0;
			}
		}

		return result;
	}

	public boolean isComplete() {
		return getPercentage() >= 1.0;
	}

	public boolean isTargetRelative() {
		// A null flag, for example when the key is absent from deserialized data, counts as false.
		return mIsTargetRelative != null ? mIsTargetRelative : false;
	}

	public void setIsTargetRelative(boolean isTargetRelative) {
		this.mIsTargetRelative = isTargetRelative;
	}
}
