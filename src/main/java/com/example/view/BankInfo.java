/*
 * Holds one bank's id and display name, set once by the constructor and only read afterwards.
 */
package com.example.view;

public class BankInfo {
	private String bankId;
	private String bankName;
	public BankInfo(String bankId, String bankName) {
		super();
		this.bankId = bankId;
		this.bankName = bankName;
	}
	
	public String getBankId() {
		return bankId;
	}
	public String getBankName() {
		return bankName;
	}
	
}
