package com.rallerel.rallerel.widget;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.rallerel.rallerel.library.model.StockPortfolio;
import com.rallerel.rallerel.library.model.WidgetData;

import java.util.ArrayList;

/**
 * SQLite copy of what the widget shows: the movers and one row of account totals. The service
 * writes it after each download and the provider reads it back, so the widget works while the app
 * process holds no account. Call open() before any other method and close() when done.
 */
public class WidgetDataSource {

    private static final String DATABASE_NAME = "widget.db";
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_MOVERS = "movers";
    private static final String TABLE_ACCOUNT = "account";

    private static final String COLUMN_ID = "_id";
    private static final String COLUMN_TICKER = "ticker";
    private static final String COLUMN_PREFIXED_TICKER = "prefixed_ticker";
    private static final String COLUMN_NAME = "name";
    private static final String COLUMN_PRICE = "price";
    private static final String COLUMN_CHANGE_NET = "change_net";
    private static final String COLUMN_CHANGE_PERCENT = "change_percent";
    private static final String COLUMN_TRADE_TIME = "trade_time";
    private static final String COLUMN_PORTFOLIO_ID = "portfolio_id";
    private static final String COLUMN_CONVERSION_TYPE = "conversion_type";
    private static final String COLUMN_UNITS = "units";
    private static final String COLUMN_VALUE = "value";
    private static final String COLUMN_DAY_GAIN = "day_gain";

    private static final String COLUMN_TOTAL_BALANCE = "total_balance";
    private static final String COLUMN_TODAYS_CHANGE = "todays_change";

    private final WidgetDatabaseHelper mDbHelper;
    private SQLiteDatabase mDatabase;

    public WidgetDataSource(Context context) {
        mDbHelper = new WidgetDatabaseHelper(context.getApplicationContext());
    }

    /**
     * Throws the unchecked SQLiteException when the database cannot be opened.
     */
    public void open() {
        mDatabase = mDbHelper.getWritableDatabase();
    }

    public void close() {
        mDbHelper.close();
        mDatabase = null;
    }

    public void deleteAllMovers() {
        mDatabase.delete(TABLE_MOVERS, null, null);
    }

    public void deleteAccountData() {
        mDatabase.delete(TABLE_ACCOUNT, null, null);
    }

    /**
     * Stores what the tile shows plus the ids the tearsheet needs to find the holding again.
     */
    public void insertMover(StockPortfolio stock) {
        ContentValues values = new ContentValues();
        values.put(COLUMN_TICKER, stock.getTicker());
        values.put(COLUMN_PREFIXED_TICKER, stock.getPrefixedTicker());
        values.put(COLUMN_NAME, stock.getName());
        putDouble(values, COLUMN_PRICE, stock.getPrice());
        putDouble(values, COLUMN_CHANGE_NET, stock.getChangeNet());
        putDouble(values, COLUMN_CHANGE_PERCENT, stock.getChangePercent());
        values.put(COLUMN_TRADE_TIME, stock.getTradeTime());
        values.put(COLUMN_PORTFOLIO_ID, stock.getPortfolioId());
        values.put(COLUMN_CONVERSION_TYPE, stock.getConversionType());
        putDouble(values, COLUMN_UNITS, stock.getUnits());
        putDouble(values, COLUMN_VALUE, stock.getValue());
        putDouble(values, COLUMN_DAY_GAIN, stock.getDayGain());
        mDatabase.insert(TABLE_MOVERS, null, values);
    }

    public void insertAccountData(double totalBalance, double todaysChange) {
        ContentValues values = new ContentValues();
        putDouble(values, COLUMN_TOTAL_BALANCE, totalBalance);
        putDouble(values, COLUMN_TODAYS_CHANGE, todaysChange);
        mDatabase.insert(TABLE_ACCOUNT, null, values);
    }

    /**
     * Never null. Movers come back in insertion order and the list is empty when none are
     * stored; totals are 0 when no account row exists.
     */
    public WidgetData getWidgetData() {
        WidgetData data = new WidgetData();
        ArrayList<StockPortfolio> movers = new ArrayList<StockPortfolio>();

        Cursor cursor = mDatabase.query(TABLE_MOVERS, null, null, null, null, null, COLUMN_ID + " ASC");
        try {
            while (cursor.moveToNext()) {
                movers.add(cursorToMover(cursor));
            }
        } finally {
            cursor.close();
        }
        data.setMovers(movers);

        cursor = mDatabase.query(TABLE_ACCOUNT, null, null, null, null, null, COLUMN_ID + " DESC", "1");
        try {
            if (cursor.moveToFirst()) {
                data.setTotalBalance(getDouble(cursor, COLUMN_TOTAL_BALANCE));
                data.setTotalChange(getDouble(cursor, COLUMN_TODAYS_CHANGE));
            }
        } finally {
            cursor.close();
        }
        return data;
    }

    private StockPortfolio cursorToMover(Cursor cursor) {
        StockPortfolio stock = new StockPortfolio();
        stock.setTicker(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TICKER)));
        stock.setPrefixedTicker(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PREFIXED_TICKER)));
        stock.setName(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_NAME)));
        stock.setPrice(getDouble(cursor, COLUMN_PRICE));
        stock.setChangeNet(getDouble(cursor, COLUMN_CHANGE_NET));
        stock.setChangePercent(getDouble(cursor, COLUMN_CHANGE_PERCENT));
        stock.setTradeTime(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_TRADE_TIME)));
        stock.setPortfolioId(cursor.getString(cursor.getColumnIndexOrThrow(COLUMN_PORTFOLIO_ID)));
        stock.setConversionType(cursor.getInt(cursor.getColumnIndexOrThrow(COLUMN_CONVERSION_TYPE)));
        stock.setUnits(getDouble(cursor, COLUMN_UNITS));
        stock.setValue(getDouble(cursor, COLUMN_VALUE));
        stock.setDayGain(getDouble(cursor, COLUMN_DAY_GAIN));
        return stock;
    }

    /**
     * SQLite has no NaN, so a missing number is stored as NULL and read back as NaN.
     */
    private static void putDouble(ContentValues values, String column, double value) {
        if (Double.isNaN(value)) {
            values.putNull(column);
        } else {
            values.put(column, value);
        }
    }

    private static double getDouble(Cursor cursor, String column) {
        int index = cursor.getColumnIndexOrThrow(column);
        return cursor.isNull(index) ? Double.NaN : cursor.getDouble(index);
    }

    private static class WidgetDatabaseHelper extends SQLiteOpenHelper {

        WidgetDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_MOVERS + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TICKER + " TEXT, "
                    + COLUMN_PREFIXED_TICKER + " TEXT, "
                    + COLUMN_NAME + " TEXT, "
                    + COLUMN_PRICE + " REAL, "
                    + COLUMN_CHANGE_NET + " REAL, "
                    + COLUMN_CHANGE_PERCENT + " REAL, "
                    + COLUMN_TRADE_TIME + " TEXT, "
                    + COLUMN_PORTFOLIO_ID + " TEXT, "
                    + COLUMN_CONVERSION_TYPE + " INTEGER, "
                    + COLUMN_UNITS + " REAL, "
                    + COLUMN_VALUE + " REAL, "
                    + COLUMN_DAY_GAIN + " REAL)");
            db.execSQL("CREATE TABLE " + TABLE_ACCOUNT + " ("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_TOTAL_BALANCE + " REAL, "
                    + COLUMN_TODAYS_CHANGE + " REAL)");
        }

        /**
         * The tables only cache the last download, so an upgrade starts them empty.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_MOVERS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ACCOUNT);
            onCreate(db);
        }
    }
}
