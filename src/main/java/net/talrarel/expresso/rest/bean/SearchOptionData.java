/*
 * Holds the search filters for a freight search as plain fields with a getter and setter each. The
 * filters are car type, tonnage, mixed loading, loading and unloading dates and times, a minimum
 * transport cost, and up to three place lists for each of loading and unloading. Nothing is
 * checked or derived. Every field starts null until its setter runs, and readers must handle any
 * filter that was never set.
 */
package net.talrarel.expresso.rest.bean;

import java.util.ArrayList;

public class SearchOptionData{
	/**
	 * Each pair, such as mixedLoading and mixedLoadingString or carType and carTypeString, is two
	 * independent fields, so setting one never fills in or updates the other.
	 */
	String mixedLoadingString, mixedLoading;
	String carType, carTypeString;
	String loadingDateType, loadingDate;
	String unloadingDateType, unloadingDate;
	String loadingTime, unloadingTime;
	String carTons;
	/**
	 * Boxed Integer, so an unset minimum stays null; unboxing it into an int, as in int c =
	 * getMinTransportCost(), throws NullPointerException.
	 */
	Integer minTransportCost;

	/**
	 * Loading and unloading each have three separate list slots. The setters keep the caller's
	 * list reference without copying, so later changes the caller makes to that list show through
	 * the getters, and a slot never set returns null.
	 */
	ArrayList<String> loadingPlace1, loadingPlace2, loadingPlace3;
	ArrayList<String> unloadingPlace1, unloadingPlace2, unloadingPlace3;

	public String getCarTons() {
		return carTons;
	}

	public String getCarType() {
		return carType;
	}

	public String getCarTypeString() {
		return carTypeString;
	}

	public String getLoadingDate() {
		return loadingDate;
	}

	public String getLoadingDateType() {
		return loadingDateType;
	}

	public ArrayList<String> getLoadingPlace1() {
		return loadingPlace1;
	}

	public ArrayList<String> getLoadingPlace2() {
		return loadingPlace2;
	}

	public ArrayList<String> getLoadingPlace3() {
		return loadingPlace3;
	}

	public String getLoadingTime() {
		return loadingTime;
	}
	public Integer getMinTransportCost() {
		return minTransportCost;
	}

	public String getMixedLoading() {
		return mixedLoading;
	}
	
	public String getMixedLoadingString() {
		return mixedLoadingString;
	}

	public String getUnloadingDate() {
		return unloadingDate;
	}

	public String getUnloadingDateType() {
		return unloadingDateType;
	}

	public ArrayList<String> getUnloadingPlace1() {
		return unloadingPlace1;
	}

	public ArrayList<String> getUnloadingPlace2() {
		return unloadingPlace2;
	}

	public ArrayList<String> getUnloadingPlace3() {
		return unloadingPlace3;
	}

	public String getUnloadingTime() {
		return unloadingTime;
	}

	public void setCarTons(String carTons) {
		this.carTons = carTons;
	}

	public void setCarType(String carType) {
		this.carType = carType;
	}

	public void setCarTypeString(String carTypeString) {
		this.carTypeString = carTypeString;
	}

	public void setLoadingDate(String loadingDate) {
		this.loadingDate = loadingDate;
	}

	public void setLoadingDateType(String loadingDateType) {
		this.loadingDateType = loadingDateType;
	}

	public void setLoadingPlace1(ArrayList<String> loadingPlace1) {
		this.loadingPlace1 = loadingPlace1;
	}

	public void setLoadingPlace2(ArrayList<String> loadingPlace2) {
		this.loadingPlace2 = loadingPlace2;
	}

	public void setLoadingPlace3(ArrayList<String> loadingPlace3) {
		this.loadingPlace3 = loadingPlace3;
	}

	public void setLoadingTime(String loadingTime) {
		this.loadingTime = loadingTime;
	}

	public void setMinTransportCost(Integer minTransportCost) {
		this.minTransportCost = minTransportCost;
	}

	public void setMixedLoading(String mixedLoading) {
		this.mixedLoading = mixedLoading;
	}
	
	public void setMixedLoadingString(String mixedLoadingString) {
		this.mixedLoadingString = mixedLoadingString;
	}

	public void setUnloadingDate(String unloadingDate) {
		this.unloadingDate = unloadingDate;
	}

	public void setUnloadingDateType(String unloadingDateType) {
		this.unloadingDateType = unloadingDateType;
	}

	public void setUnloadingPlace1(ArrayList<String> unloadingPlace1) {
		this.unloadingPlace1 = unloadingPlace1;
	}

	public void setUnloadingPlace2(ArrayList<String> unloadingPlace2) {
		this.unloadingPlace2 = unloadingPlace2;
	}

	public void setUnloadingPlace3(ArrayList<String> unloadingPlace3) {
		this.unloadingPlace3 = unloadingPlace3;
	}

	public void setUnloadingTime(String unloadingTime) {
		this.unloadingTime = unloadingTime;
	}
}
