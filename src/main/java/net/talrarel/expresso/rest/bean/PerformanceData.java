/*
 * Wraps a performance report in a serializable bean: get- and give-side totals for orders,
 * cancellations and amounts, plus a list of Performance rows.
 */
package net.talrarel.expresso.rest.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class PerformanceData implements Serializable {

	/**
	 * The totals are set independently of lowData. Nothing here sums the rows or checks that the
	 * totals match them.
	 */
	private int totGetCancelOrder;
	private int totGetOrder;
	/**
	 * Amount totals are long while count totals are int.
	 */
	private long totGetOrderAmount;
	private int totGiveCancelOrder;
	private int totGiveOrder;
	private long totGiveOrderAmount;
	
	/**
	 * Null until setLowData is called. getLowData returns the same list object that was set, so
	 * changes made through either reference are shared.
	 */
	private ArrayList<Performance> lowData;
	

	public ArrayList<Performance> getLowData() {
		return lowData;
	}

	public int getTotGetCancelOrder() {
		return totGetCancelOrder;
	}

	public int getTotGetOrder() {
		return totGetOrder;
	}

	public long getTotGetOrderAmount() {
		return totGetOrderAmount;
	}

	public int getTotGiveCancelOrder() {
		return totGiveCancelOrder;
	}

	public int getTotGiveOrder() {
		return totGiveOrder;
	}

	public long getTotGiveOrderAmount() {
		return totGiveOrderAmount;
	}

	public void setLowData(ArrayList<Performance> lowData) {
		this.lowData = lowData;
	}

	public void setTotGetCancelOrder(int totGetCancelOrder) {
		this.totGetCancelOrder = totGetCancelOrder;
	}

	public void setTotGetOrder(int totGetOrder) {
		this.totGetOrder = totGetOrder;
	}

	public void setTotGetOrderAmount(long totGetOrderAmount) {
		this.totGetOrderAmount = totGetOrderAmount;
	}
	
	public void setTotGiveCancelOrder(int totGiveCancelOrder) {
		this.totGiveCancelOrder = totGiveCancelOrder;
	}

	public void setTotGiveOrder(int totGiveOrder) {
		this.totGiveOrder = totGiveOrder;
	}

	public void setTotGiveOrderAmount(long totGiveOrderAmount) {
		this.totGiveOrderAmount = totGiveOrderAmount;
	}
	

}
