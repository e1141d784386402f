/*
 * Immutable row of a printed ticket: four text fields set once in the constructor, with getters
 * only.
 */
package com.welvolia.temporg.vo;

/** 打印小票上的一行药品信息 */
public class DrugInfo {

	private final String drugName;
	private final String batchNo;
	private final String drugNum;
	private final String drugUnit;

	/**
	 * Values are stored as given, null included; quantities stay text.
	 */
	public DrugInfo(String drugName, String batchNo, String drugNum, String drugUnit) {
		this.drugName = drugName;
		this.batchNo = batchNo;
		this.drugNum = drugNum;
		this.drugUnit = drugUnit;
	}

	public String getDrugName() {
		return drugName;
	}

	public String getBatchNo() {
		return batchNo;
	}

	public String getDrugNum() {
		return drugNum;
	}

	public String getDrugUnit() {
		return drugUnit;
	}
}
