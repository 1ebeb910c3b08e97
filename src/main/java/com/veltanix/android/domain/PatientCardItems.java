/*
 * Pairs one card id with all the PatientCardInfo entries that share it. The grouping methods fill
 * cardNo from patientcardid, not from patientcardno.
 */
package com.veltanix.android.domain;

import java.io.Serializable;
import java.util.List;

public class PatientCardItems implements Serializable{
	private String cardNo;//就诊卡号
	private List<PatientCardInfo> cards;//下级的就诊卡集合

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public List<PatientCardInfo> getCards() {
		return cards;
	}

	public void setCards(List<PatientCardInfo> cards) {
		this.cards = cards;
	}
}
