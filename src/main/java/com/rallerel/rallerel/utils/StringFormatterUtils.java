package com.rallerel.rallerel.utils;

import com.galleren.library.utils.NumberFormatterUtils;
import com.rallerel.rallerel.library.constants.MessageConstants;
import com.rallerel.rallerel.library.model.Account;
import com.rallerel.rallerel.library.storage.NonPersistentApplicationStore;

/**
 * Header texts for the account totals, formatted the same way on Overview and Holdings. Each
 * method reads the account held by dataManager, so callers must check that user data is available.
 */
public class StringFormatterUtils {

	/**
	 * Whole dollars, e.g. "$12,345".
	 */
	public static String getAccountTotalBalance() {
		Account account = NonPersistentApplicationStore.dataManager.getAccount();
		return NumberFormatterUtils.formatDoubleToStringDecimalInCash(account.getTotalBalance(), 0);
	}

	/**
	 * Today's change in whole dollars followed by the percent, e.g. "$120 (1.2%)".
	 */
	public static String getAccountTotalChange() {
		Account account = NonPersistentApplicationStore.dataManager.getAccount();
		return NumberFormatterUtils.formatDoubleToStringDecimalInCash(account.getTodaysChange(), 0) + " ("
				+ NumberFormatterUtils.formatDoubleToStringDecimalInPercent(account.getTodaysChangePercent()) + ")";
	}

	/**
	 * Cash in whole dollars, as the portfolio section rows show it, prefixed by IN_CASH_MESSAGE.
	 */
	public static String getAccountTotalCashBalance() {
		Account account = NonPersistentApplicationStore.dataManager.getAccount();
		return MessageConstants.IN_CASH_MESSAGE + NumberFormatterUtils.formatDoubleToStringDecimalInCash(account.getCashBalance(), 0);
	}
}
