/*
 * Tags Firebase Crashlytics reports with the given account: the account name becomes the user id,
 * and the account id and default car number and id are attached as custom keys.
 */
package net.talrarel.expresso.util;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import net.talrarel.expresso.rest.bean.Ac_tbm_acc;

public class CrashlyticsUtil {
	
	/**
	 * Obtained once when the class loads, so Firebase must already be initialised at first use.
	 */
	public static FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
	public static String ACC_ID = "ACC_ID";
	public static String DEFULAT_CAR_ID = "DEFULAT_CAR_ID";
	public static String DEFULAT_CAR_NO = "DEFULAT_CAR_NO";
	
	public static void setUserIdentifier(Ac_tbm_acc account){
		crashlytics.setUserId(account.getAccNm());
		crashlytics.setCustomKey(ACC_ID, account.getAccId());
		crashlytics.setCustomKey(DEFULAT_CAR_NO, account.getDefaultCarNo());
		crashlytics.setCustomKey(DEFULAT_CAR_ID, account.getDefaultCarMgmtId());
	}

}
