/*
 * Seeds a newly created database with starter rows in one pass: two currencies, a default-currency
 * setting, exchange rates in both directions, three accounts and their currency links, seven
 * categories, four subcategories, a monthly planned transaction, seven sample transactions and two
 * budgets with per-category limits. Display names and non-empty comments come from string
 * resources on the given Context, so the seed text follows the device language. Later rows point
 * at earlier ones through literal IDs, so the inserts must run in this order against empty tables
 * whose row IDs start at 1. Any exception ends the seeding and is only logged, leaving the rows
 * already inserted in place.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.TransactionModel;
import com.ic.myMoneyTracker.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DefaultDataDAL {
    /**
     * Inserts every row directly with db.insert and opens no transaction of its own, so atomicity
     * is up to the caller. SQLiteDatabase.insert reports a rejected row by returning -1 rather
     * than throwing, so one failed insert does not stop the later ones.
     */
    public static void CreateDefaultData(SQLiteDatabase db, Context ctx) {
        try {
            // <editor-fold desc="Currencies Table"
            //Default Currecy
            ContentValues DefaultCurrecy = new ContentValues();
            DefaultCurrecy.put("Name", ctx.getString(R.string.default_data_defaultCurrecy));
            DefaultCurrecy.put("AutoFillExchangeRate", 1);
            DefaultCurrecy.put("CurrencyCode", ctx.getString(R.string.default_data_defaultCurrecyCode));

            // The row ID returned here is stored as the default-currency setting below; if the
            // insert failed it would be -1.
            long DefaultCurrencyID = db.insert("Currencies", null, DefaultCurrecy);

            //Secondary Currecy
            ContentValues SecondaryCurrecy = new ContentValues();
            SecondaryCurrecy.put("Name", ctx.getString(R.string.default_data_secondaryCurrecy));
            SecondaryCurrecy.put("CurrencyCode", ctx.getString(R.string.default_data_secondaryCurrecyCode));
            SecondaryCurrecy.put("AutoFillExchangeRate", 1);
            db.insert("Currencies", null, SecondaryCurrecy);
            // </editor-fold>

            // <editor-fold desc="Settigs table"
            ContentValues defaultCurrencySetting = new ContentValues();
            defaultCurrencySetting.put("SettingName", "DefaultCurrencyID");
            // The setting value is the row ID captured above, whereas the exchange-rate and
            // account links that follow use literal IDs.
            defaultCurrencySetting.put("SettingValue", DefaultCurrencyID);

            db.insert("Settings", null, defaultCurrencySetting);
            // </editor-fold>

            // <editor-fold desc="Exchange Rates table"
            try {
                // This block has its own try: if a rate string in the resources does not parse,
                // Float.valueOf throws NumberFormatException, which is logged here so that
                // accounts, categories and transactions are still seeded.
                ContentValues DefaultExtRate = new ContentValues();
                // IDs 1 and 2 assume that the default and secondary currencies received row IDs 1
                // and 2 from the inserts above.
                DefaultExtRate.put("SourceCurrecyID", 1);
                DefaultExtRate.put("DestinationCurrencyID", 2);
                DefaultExtRate.put("ExchanageRate", Float.valueOf(ctx.getString(R.string.default_data_ExchangeRate_1_to_2)));

                db.insert("ExcangeRates", null, DefaultExtRate);

                // A fresh ContentValues holds the reverse direction; the rate from 2 to 1 is read
                // from its own resource and is not computed as the reciprocal of the first.
                DefaultExtRate = new ContentValues();
                DefaultExtRate.put("SourceCurrecyID", 2);
                DefaultExtRate.put("DestinationCurrencyID", 1);
                DefaultExtRate.put("ExchanageRate", Float.valueOf(ctx.getString(R.string.default_data_ExchangeRate_2_to_1)));

                db.insert("ExcangeRates", null, DefaultExtRate);
            } catch (Exception ex) {
                Log.e("DefaultData", ex.toString());
            }
            // </editor-fold>

            // <editor-fold desc="Accounts table"
            //Default account: Cash
            ContentValues AccountCash = new ContentValues();
            AccountCash.put("AccountName", ctx.getString(R.string.dbDefaultCash));
            // The Icon column holds the generated drawable resource ID as an integer.
            AccountCash.put("Icon", R.drawable.icon_035);
            db.insert("Accounts", null, AccountCash);

            //Default account: Credit Card
            ContentValues AccountCCard = new ContentValues();
            AccountCCard.put("AccountName", ctx.getString(R.string.dbDefaultCreditCard));
            AccountCCard.put("Icon", R.drawable.icon_030);
            db.insert("Accounts", null, AccountCCard);

            //Default account: Saving Account
            ContentValues AccountSaving = new ContentValues();
            AccountSaving.put("AccountName", ctx.getString(R.string.dbDefaultSavings));
            AccountSaving.put("Icon", R.drawable.icon_040);
            db.insert("Accounts", null, AccountSaving);
            // </editor-fold>

            // <editor-fold desc="AccountCurrecyAssigment table"
            ContentValues AccountCashCurrecy = new ContentValues();
            // Accounts 1 and 2 (cash and credit card) use currency 1, and account 3 (savings) uses
            // currency 2. This relies on the insertion order of the accounts and currencies above.
            AccountCashCurrecy.put("AccountID", 1);
            AccountCashCurrecy.put("CurrecyID", 1);

            db.insert("AccountCurrecyAssigment", null, AccountCashCurrecy);

            ContentValues AccountCCardCurrecy = new ContentValues();
            AccountCCardCurrecy.put("AccountID", 2);
            AccountCCardCurrecy.put("CurrecyID", 1);

            db.insert("AccountCurrecyAssigment", null, AccountCCardCurrecy);

            ContentValues AccountSavingCurrecy = new ContentValues();
            AccountSavingCurrecy.put("AccountID", 3);
            AccountSavingCurrecy.put("CurrecyID", 2);

            db.insert("AccountCurrecyAssigment", null, AccountSavingCurrecy);
            // </editor-fold>

            // <editor-fold desc="Categories table"
            ContentValues ReceiveSalary = new ContentValues();
            // Categories get IDs 1 to 7 in this order: salary, food, car, bills, medicine,
            // clothing and vacation savings. The subcategory, transaction and budget rows below
            // refer to them by those numbers.
            ReceiveSalary.put("CategoryName", ctx.getString(R.string.dbDefaultReceiveSalary));
            // CategoryType stores the enum ordinal, so reordering the eCategoryType constants
            // would change the meaning of stored rows.
            ReceiveSalary.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Income.ordinal());
            ReceiveSalary.put("Icon",  R.drawable.icon_054);
            db.insert("Categories", null, ReceiveSalary);

            ContentValues Food = new ContentValues();
            Food.put("CategoryName", ctx.getString(R.string.dbDefaultFood));
            Food.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            Food.put("Icon", R.drawable.icon_039);
            db.insert("Categories", null, Food);

            ContentValues car = new ContentValues();
            car.put("CategoryName", ctx.getString(R.string.dbDefaultCar));
            car.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            car.put("Icon", R.drawable.icon_064);
            db.insert("Categories", null, car);

            ContentValues Bills = new ContentValues();
            Bills.put("CategoryName", ctx.getString(R.string.dbDefaultBills));
            Bills.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            Bills.put("Icon", R.drawable.icon_007);
            db.insert("Categories", null, Bills);

            ContentValues Medic = new ContentValues();
            Medic.put("CategoryName", ctx.getString(R.string.dbDefaultMedicine));
            Medic.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            Medic.put("Icon", R.drawable.icon_005);
            db.insert("Categories", null, Medic);

            ContentValues Clothing = new ContentValues();
            Clothing.put("CategoryName", ctx.getString(R.string.dbDefaultClothing));
            Clothing.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Expense.ordinal());
            Clothing.put("Icon", R.drawable.icon_015);
            db.insert("Categories", null, Clothing);

            ContentValues TransCat = new ContentValues();
            TransCat.put("CategoryName", ctx.getString(R.string.dbDefaultSaveForVacation));
            // This is the only Transfer-type category; transaction 5 uses its ID, 7, to move money
            // between accounts.
            TransCat.put("CategoryType", GeneralisedCategoryModel.eCategoryType.Transfer.ordinal());
            TransCat.put("Icon", R.drawable.icon_044);
            db.insert("Categories", null, TransCat);
            // </editor-fold>

            // <editor-fold desc="Sub Categories table"
            ContentValues Fuel = new ContentValues();
            Fuel.put("SubCategoryName", ctx.getString(R.string.dbDefaultFuel));
            // ParentCategoryId is given as the string "3", the car category. Subcategories get IDs
            // 1 to 4 in the order fuel, car repair, electricity bill and water bill.
            Fuel.put("ParentCategoryId", "3");
            Fuel.put("Icon", R.drawable.icon_020);
            db.insert("SubCategories", null, Fuel);

            ContentValues CarRepairs = new ContentValues();
            CarRepairs.put("SubCategoryName", ctx.getString(R.string.dbDefaultCarRepair));
            CarRepairs.put("ParentCategoryId", "3");
            CarRepairs.put("Icon", R.drawable.icon_012);
            db.insert("SubCategories", null, CarRepairs);


            ContentValues ElectrictityBill = new ContentValues();
            ElectrictityBill.put("SubCategoryName", ctx.getString(R.string.dbDefaultElectricityBill));
            // Parent 4 is the bills category.
            ElectrictityBill.put("ParentCategoryId", "4");
            ElectrictityBill.put("Icon", R.drawable.icon_007);
            db.insert("SubCategories", null, ElectrictityBill);

            ContentValues WaterBill = new ContentValues();
            WaterBill.put("SubCategoryName", ctx.getString(R.string.dbDefaultWaterBill));
            WaterBill.put("ParentCategoryId", "4");
            WaterBill.put("Icon", R.drawable.icon_007);
            db.insert("SubCategories", null, WaterBill);
            //</editor-fold>

            //<editor-fold desc="initial transactions">
            Calendar DefaultStartDate = Calendar.getInstance();
            // Four calendars start from the current moment and are moved independently, so the
            // budget bounds, the planned transaction date and the sample transaction dates do not
            // affect one another.
            DefaultStartDate.setTime(new Date());

            Calendar DefaultEndDate = Calendar.getInstance();
            DefaultEndDate.setTime(new Date());

            Calendar currentCalendar = Calendar.getInstance();
            currentCalendar.setTime(new Date());

            Calendar recurencyDate = Calendar.getInstance();
            recurencyDate.setTime(new Date());
            // The planned transaction is anchored on the 15th of the current month and keeps the
            // current time of day.
            recurencyDate.set(Calendar.DAY_OF_MONTH, 15);

            // Budget 1 spans the whole current month: day 1 is set here and the last day below.
            DefaultStartDate.set(Calendar.DAY_OF_MONTH, 1);

            // getActualMaximum gives the month's real length, for example 30 for a 30-day month,
            // or 28 or 29 for February.
            DefaultEndDate.set(Calendar.DAY_OF_MONTH, DefaultEndDate.getActualMaximum(Calendar.DATE));
            // Only the budget start and end are normalised to day bounds; the transaction
            // calendars keep the current time of day.
            DefaultStartDate.setTime(DbHelper.GetStartOfDay(DefaultStartDate.getTime()));
            DefaultEndDate.setTime(DbHelper.GetEndOfDay(DefaultEndDate.getTime()));

            // Sample transactions are laid out starting from the 15th of the current month.
            currentCalendar.set(Calendar.DAY_OF_MONTH, 15);

            ContentValues RecurencyTransaction = new ContentValues();
            RecurencyTransaction.put("CategoryId", 1);
            RecurencyTransaction.put("AccountId", 1);

            // One day is added and then one month: the 15th of a month becomes the 16th of the
            // next month, and RecurencyTime below stores that day number, 16.
            recurencyDate.add(Calendar.DATE, 1);
            recurencyDate.add(Calendar.MONTH, 1);
            RecurencyTransaction.put("TransactionDate", recurencyDate.getTimeInMillis());
            RecurencyTransaction.put("TransactionComments", "");
            RecurencyTransaction.put("TransactionAmmount", 1000);
            // The recurrence type is stored as the ordinal of eRecurencyType.Monthly.
            RecurencyTransaction.put("RecurencyType ", TransactionModel.eRecurencyType.Monthly.ordinal());
            RecurencyTransaction.put("RecurencyTime ", recurencyDate.get(Calendar.DAY_OF_MONTH));
            db.insert("PlannedTransactions", null, RecurencyTransaction);

            ContentValues Transaction1 = new ContentValues();
            Transaction1.put("CategoryId", 1);
            Transaction1.put("AccountId", 1);

            Date RecTransDate = new Date();
            // currentCalendar only moves forward. Transaction 1 lands on the 16th, transactions 2
            // and 3 on the 17th, transactions 4, 5 and 6 on the 18th, and transaction 7 on the
            // 19th, because transactions 3, 5 and 6 reuse the previous date without adding a day.
            currentCalendar.add(Calendar.DATE, 1);
            Transaction1.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction1.put("TransactionComments", "");
            // Amounts are signed: this salary row is +1000, while the expense rows below are -50,
            // -20, -30, -15.5 and -25.
            Transaction1.put("TransactionAmmount", 1000);

            db.insert("Transactions", null, Transaction1);

            ContentValues Transaction2 = new ContentValues();
            Transaction2.put("CategoryId", 2);
            Transaction2.put("AccountId", 1);

            RecTransDate = new Date();
            currentCalendar.add(Calendar.DATE, 1);
            Transaction2.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction2.put("TransactionComments", ctx.getString(R.string.dbDefaultboughtsomefood));
            Transaction2.put("TransactionAmmount", -50);
            db.insert("Transactions", null, Transaction2);

            ContentValues Transaction3 = new ContentValues();
            Transaction3.put("CategoryId", 3);
            Transaction3.put("AccountId", 1);

            RecTransDate = new Date();
            Transaction3.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction3.put("TransactionComments", "");
            // SubCategoryId "1" is fuel, under car category 3.
            Transaction3.put("SubCategoryId", "1");
            Transaction3.put("TransactionAmmount", -20);
            db.insert("Transactions", null, Transaction3);

            ContentValues Transaction4 = new ContentValues();
            Transaction4.put("CategoryId", 4);
            Transaction4.put("AccountId", 1);

            RecTransDate = new Date();
            currentCalendar.add(Calendar.DATE, 1);
            Transaction4.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction4.put("TransactionComments", "");
            // SubCategoryId "3" is the electricity bill, under bills category 4.
            Transaction4.put("SubCategoryId", "3");
            Transaction4.put("TransactionAmmount", -30);
            db.insert("Transactions", null, Transaction4);

            ContentValues Transaction5 = new ContentValues();
            Transaction5.put("CategoryId", 7);
            Transaction5.put("AccountId", 1);

            RecTransDate = new Date();
            Transaction5.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction5.put("TransactionComments", "");
            Transaction5.put("TransactionAmmount", -500);
            // For this transfer row, -500 is booked on account 1 and paired with
            // TransferToAccountID 2 (credit card) and TransferToAmmount 500; category 7 is the
            // transfer category.
            Transaction5.put("TransferToAccountID", 2);
            Transaction5.put("TransferToAmmount", 500);
            // This second put on TransactionComments overwrites the same key, so the row still
            // holds one empty comment.
            Transaction5.put("TransactionComments", "");
            db.insert("Transactions", null, Transaction5);

            ContentValues Transaction6 = new ContentValues();
            Transaction6.put("CategoryId", 6);
            Transaction6.put("AccountId", 1);

            RecTransDate = new Date();
            Transaction6.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction6.put("TransactionComments", ctx.getString(R.string.dbDefaultboughtnewsneakers));
            // -15.5 is stored as a Double, while the other rows use integer amounts.
            Transaction6.put("TransactionAmmount", -15.5);
            db.insert("Transactions", null, Transaction6);

            ContentValues Transaction7 = new ContentValues();
            Transaction7.put("CategoryId", 3);
            Transaction7.put("AccountId", 1);

            RecTransDate = new Date();
            currentCalendar.add(Calendar.DATE, 1);
            Transaction7.put("TransactionDate", currentCalendar.getTimeInMillis());
            Transaction7.put("TransactionComments", "");
            Transaction7.put("SubCategoryId", "2");
            Transaction7.put("TransactionAmmount", -25);
            // This put on TransactionComments replaces the empty string set above, so the stored
            // comment is the localized oil-change text.
            Transaction7.put("TransactionComments", ctx.getString(R.string.dbDefaultchangeoil));
            db.insert("Transactions", null, Transaction7);

            //</editor-fold>

            //<editor-fold desc="Default Budgets">
            ContentValues Budget1 = new ContentValues();

            // The pattern gives a four-digit year, a slash, a two-digit month, a space, the
            // standalone full month name in the default locale and a trailing space. The same
            // formatter names both budgets.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM LLLL ");
            Budget1.put("BudgetName", formatter.format(DefaultStartDate.getTime()));
            // Budget 1 opens at the start of day 1 of the current month and closes at the end of its
            // last day.
            Budget1.put("OpenDate", DefaultStartDate.getTimeInMillis());
            Budget1.put("CloseDate", DefaultEndDate.getTimeInMillis());
            // Both budgets use currency 1, the default currency.
            Budget1.put("CurrencyID", 1);
            db.insert("Budgets", null, Budget1);

            ContentValues Budget2 = new ContentValues();

            // Budget 2 covers the previous month. Lowering MONTH by one keeps day 1 and the
            // start-of-day time. In January the value -1 is rolled by the lenient Calendar into
            // December of the previous year.
            DefaultStartDate.set(Calendar.MONTH, DefaultStartDate.get(Calendar.MONTH) - 1);

            // The day is moved to 1 before the month changes so that a 31st cannot overflow.
            // Stepping the 31st back into a 30-day month would otherwise roll forward to the 1st
            // of the current month.
            DefaultEndDate.set(Calendar.DAY_OF_MONTH, 1);
            DefaultEndDate.set(Calendar.MONTH, DefaultEndDate.get(Calendar.MONTH) - 1);
            // The last day of the previous month is then taken, keeping the time of day set
            // earlier by GetEndOfDay.
            DefaultEndDate.set(Calendar.DAY_OF_MONTH, DefaultEndDate.getActualMaximum(Calendar.DATE));

            Budget2.put("BudgetName", formatter.format(DefaultStartDate.getTime()));
            Budget2.put("OpenDate", DefaultStartDate.getTimeInMillis());
            Budget2.put("CloseDate", DefaultEndDate.getTimeInMillis());
            Budget2.put("CurrencyID", 1);
            db.insert("Budgets", null, Budget2);
            // </editor-fold>

            //<editor-fold desc ="Categories assignes to budgets">
            ContentValues categoriestoBudget1Food = new ContentValues();
            // Budget 1 limits are food 70, car 100, bills 150 and clothing 100. Category IDs 2, 3,
            // 4 and 6 follow the category insert order.
            categoriestoBudget1Food.put("BudgetId", 1);
            categoriestoBudget1Food.put("CategoryId", 2);
            categoriestoBudget1Food.put("BudgetCategoryAmmount", 70);
            db.insert("BudgetCategories", null, categoriestoBudget1Food);

            ContentValues categoriestoBudget1Car = new ContentValues();
            categoriestoBudget1Car.put("BudgetId", 1);
            categoriestoBudget1Car.put("CategoryId", 3);
            categoriestoBudget1Car.put("BudgetCategoryAmmount", 100);
            db.insert("BudgetCategories", null, categoriestoBudget1Car);

            ContentValues categoriestoBudget1Bills = new ContentValues();
            categoriestoBudget1Bills.put("BudgetId", 1);
            categoriestoBudget1Bills.put("CategoryId", 4);
            categoriestoBudget1Bills.put("BudgetCategoryAmmount", 150);
            db.insert("BudgetCategories", null, categoriestoBudget1Bills);

            ContentValues categoriestoBudget1Clothing = new ContentValues();
            categoriestoBudget1Clothing.put("BudgetId", 1);
            categoriestoBudget1Clothing.put("CategoryId", 6);
            categoriestoBudget1Clothing.put("BudgetCategoryAmmount", 100);
            db.insert("BudgetCategories", null, categoriestoBudget1Clothing);

            //Budget nr 2
            ContentValues categoriestoBudget2Food = new ContentValues();
            // Budget 2 lists the same four categories, each with a limit of 0.
            categoriestoBudget2Food.put("BudgetId", 2);
            categoriestoBudget2Food.put("CategoryId", 2);
            categoriestoBudget2Food.put("BudgetCategoryAmmount", 0);
            db.insert("BudgetCategories", null, categoriestoBudget2Food);

            ContentValues categoriestoBudget2Car = new ContentValues();
            categoriestoBudget2Car.put("BudgetId", 2);
            categoriestoBudget2Car.put("CategoryId", 3);
            categoriestoBudget2Car.put("BudgetCategoryAmmount", 0);
            db.insert("BudgetCategories", null, categoriestoBudget2Car);

            ContentValues categoriestoBudget2Bills = new ContentValues();
            categoriestoBudget2Bills.put("BudgetId", 2);
            categoriestoBudget2Bills.put("CategoryId", 4);
            categoriestoBudget2Bills.put("BudgetCategoryAmmount", 0);
            db.insert("BudgetCategories", null, categoriestoBudget2Bills);

            ContentValues categoriestoBudget2Clothing = new ContentValues();
            categoriestoBudget2Clothing.put("BudgetId", 2);
            categoriestoBudget2Clothing.put("CategoryId", 6);
            categoriestoBudget2Clothing.put("BudgetCategoryAmmount", 0);
            db.insert("BudgetCategories", null, categoriestoBudget2Clothing);
            //</editor-fold>

        } catch (Exception ex) {
            // Reached when anything outside the exchange-rate block throws, such as a missing
            // string resource. Inserts already done stay in the database, and the remaining ones
            // are skipped.
            Log.e("DefaultDBData", ex.getMessage());
        }
    }
}
