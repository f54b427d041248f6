/*
 * Builds the app's summary reports by filling placeholder tokens in fixed SQLite query texts,
 * running them through the shared DbHelper database and turning each result row into a list model
 * for the screens. Most methods choose between two forms of a query: the whole history when
 * startDate is null, or a TransactionDate window otherwise. They then resolve a target currency
 * through CurrencyDAL and substitute its id, so each amount is multiplied by an ExcangeRates
 * factor that falls back to 1 where no rate row joins. Rows become GenericUIListModel objects
 * through one mapper that reads id, name, value and an optional icon by column position, so every
 * query keeps that column order. The daily queries map to DailyBallanceModel instead, and month
 * rows keep their raw key as subtitle and get a month-name title from GetDateString.
 */
package com.ic.myMoneyTracker.Dal;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Helpers.CommonHelper;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.DailyBallanceModel;
import com.ic.myMoneyTracker.Models.GeneralisedCategoryModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Holds the query texts, the number format used for values, and the context used for the database
 * helper and localized strings. Each public method is a self-contained read that builds its query
 * text, opens its own cursor, copies the rows into a new list and closes the cursor before
 * returning. No method keeps results between calls.
 */
public class GroupsReportingDAL {

    /**
     * Sums one budget category's transactions per subcategory in the budget's currency. The
     * derived table tbl1 converts every transaction first, so the later joins and the SUM see
     * converted amounts. The category must be linked to the budget through BudgetCategories, and
     * the transaction date must fall between the budget's OpenDate and CloseDate; rows with no
     * date are counted as well. The left join to SubCategories keeps transactions without a
     * subcategory, which group under a NULL id and so map to ItemId -2 and the not-defined label.
     * Ordering by Amount ascending lists the most negative sums first.
     */
    private final String BUDGET_SUB_CATEGORIES_REPORT_QUERY = "select SubCategories._id, SubCategories.SubCategoryName, SUM (tbl1.TransactionAmmount) as Amount, SubCategories.Icon " +
            "from " +
            "( Select Transactions.CategoryId,Transactions.SubCategoryId,Transactions.TransactionDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as TransactionAmmount " +
            "from Transactions" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID )" +
            " as tbl1 " +
            "join Categories on tbl1.CategoryId=Categories._id " +
            "join BudgetCategories on Categories._id= BudgetCategories.CategoryId " +
            "join Budgets on BudgetCategories.BudgetId=Budgets._id " +
            "left join SubCategories on tbl1.SubCategoryId=SubCategories._id " +
            "where ((tbl1.TransactionDate between Budgets.OpenDate and Budgets.CloseDate) or tbl1.TransactionDate is NULL)" +
            " and Budgets._id=@BudgetID and Categories._id=@CategoryID group by SubCategories._id,SubCategories.SubCategoryName order by Amount";

    /**
     * Per-account totals by category type across all time, using the amounts as stored, with no
     * rate conversion and no hidden-account filter. The first branch takes TransactionAmmount
     * where the account is the source, and the second takes TransferToAmmount where it is the
     * destination, so a transfer touches this account through whichever leg names it. Because the
     * union keeps duplicates, two equal rows both count in the sum. Column 0 is the type ordinal,
     * which the caller matches against its fixed income, expense and transfer rows; the empty
     * CategoryName keeps column 1 in place for the mapper.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT = "select CategoryType, '' as CategoryName, SUM (amount) as amount \n" +
            "from\n" +
            "(\n" +
            "\tselect Categories.CategoryType,Transactions.TransactionAmmount as amount, Icon\n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId=Categories._id\n" +
            "\twhere Transactions.AccountId=@AccountID\n" +
            "\tunion all\n" +
            "\tselect Categories.CategoryType,Transactions.TransferToAmmount as amount, Icon\n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId=Categories._id\n" +
            "\twhere Transactions.TransferToAccountID=@AccountID\n" +
            ") as tbl1 \n" +
            "group by tbl1.CategoryType";

    private final String ACCOUNT_MONEY_FLOW_REPORT_ALL = "select CategoryType, '' as CategoryName, SUM (amount) as amount \n" +
            "from \n" +
            "(\n" +
            "\tSelect Categories.CategoryType, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions \n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.AccountId\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            "\tleft join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "\twhere Accounts.IsHidden is null or Accounts.IsHidden=0" +
            "\tunion all \n" +
            "\tselect Categories.CategoryType,Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            "\tleft join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "\twhere Accounts.IsHidden is null or Accounts.IsHidden=0" +
            ") as tbl1 \n" +
            "group by tbl1.CategoryType";

    private final String DAILY_BALLANCE_INFO =
            "select monthyear, SUM (incomeAmount) as income,SUM (expenseAmount) as expense from\n" +
                    " (\n" +
                    " Select strftime ('%Y/%m/%d',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', Categories.CategoryType, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as incomeAmount, 0 as 'expenseAmount' \n" +
                    " from Transactions \n" +
                    " join Categories on Transactions.CategoryId= Categories._Id \n" +
                    " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID \n" +
                    " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID \n" +
                    " where Categories.CategoryType="+ GeneralisedCategoryModel.eCategoryType.Income.ordinal()+" and Transactions.TransactionDate between @StartDate and @EndDate" +
                    " \n union all \n" +
                    " select strftime ('%Y/%m/%d',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', Categories.CategoryType, 0 as 'incomeAmount',  Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as 'expenseAmount'\n" +
                    " from Transactions \n" +
                    " join Categories on Transactions.CategoryId= Categories._Id \n" +
                    " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID \n" +
                    " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID \n" +
                    " where Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Expense.ordinal()+" and Transactions.TransactionDate between @StartDate and @EndDate" +
                    " \n union all \n" +
                    " select strftime ('%Y/%m/%d',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', Categories.CategoryType, 0 as 'incomeAmount',  0 as 'expenseAmount'\n" +
                    " from Transactions \n" +
                    " join Categories on Transactions.CategoryId= Categories._Id \n" +
                    " where Categories.CategoryType="+GeneralisedCategoryModel.eCategoryType.Transfer.ordinal()+" and Transactions.TransactionDate between @StartDate and @EndDate \n" +
                    " ) as tbl1 group by tbl1.monthyear  order by tbl1.monthyear DESC";

    private final String ACCOUNT_MONEY_FLOW_REPORT_ALL_TIMERANGE = "select CategoryType, '' as CategoryName, SUM (amount) as amount \n" +
            "from \n" +
            "(\n" +
            "\tSelect Categories.CategoryType, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions \n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.AccountId\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            "\tleft join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "\twhere (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            "\tunion all \n" +
            "\tselect Categories.CategoryType,Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            "\tleft join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "\twhere (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            ") as tbl1 \n" +
            "group by tbl1.CategoryType";

    private final String TRANSACTIONS_PER_ACCOUNT_TIMERANGE = "select _id, AccountName, SUM (amount) as amount, Icon \n" +
            " from \n" +
            " (\n" +
            " Select Accounts._id, Accounts.AccountName, Accounts.Icon, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Accounts.StartupAmount *  coalesce (ExcangeRates.ExchanageRate,1) as startupAmount from Transactions \n" +
            " join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all \n" +
            " select Accounts._id, Accounts.AccountName, Accounts.Icon, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Accounts.StartupAmount *  coalesce (ExcangeRates.ExchanageRate,1) as startupAmount from Transactions\n" +
            " join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " ) as tbl1 group by tbl1._id, tbl1.AccountName, tbl1.Icon";

    /**
     * All-time form of the per-account sums, identical apart from having no date condition on
     * either leg. The group key includes Icon as well as id and name, so every output row carries
     * its account's own icon, and accounts with no transactions do not appear at all.
     */
    private final String TRANSACTIONS_PER_ACCOUNT = "select _id, AccountName, SUM (amount)  as amount, Icon " +
            " from \n" +
            " (\n" +
            " Select Accounts._id, Accounts.AccountName, Accounts.Icon, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Accounts.StartupAmount *  coalesce (ExcangeRates.ExchanageRate,1) as startupAmount from Transactions \n" +
            " join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all \n" +
            " select Accounts._id, Accounts.AccountName, Accounts.Icon, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amoun, Accounts.StartupAmount *  coalesce (ExcangeRates.ExchanageRate,1) as startupAmount from Transactions \n" +
            " join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " ) as tbl1 group by tbl1._id, tbl1.AccountName, tbl1.Icon";

    /**
     * Windowed form of the per-account totals by type: both legs get the same inclusive
     * TransactionDate bound, and amounts stay unconverted in the account's stored values. No
     * hidden-account filter applies, so an account that is hidden still reports its own totals
     * when asked for by id.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_TIME_RANGE = "select CategoryType, '' as CategoryName, SUM (amount) as amount \n" +
            "from\n" +
            "(\n" +
            "\tselect Categories.CategoryType,Transactions.TransactionAmmount as amount\n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId=Categories._id\n" +
            "\twhere Transactions.AccountId=@AccountID and Transactions.TransactionDate between @StartDate and @EndDate" +
            "\tunion all\n" +
            "\tselect Categories.CategoryType,Transactions.TransferToAmmount as amount \n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId=Categories._id\n" +
            "\twhere Transactions.TransferToAccountID=@AccountID and Transactions.TransactionDate between @StartDate and @EndDate" +
            ") as tbl1 \n" +
            "group by tbl1.CategoryType";

    /**
     * Keeps only the destination leg: it sums TransferToAmmount for transactions whose
     * TransferToAccountID is the account, within the window, grouped by category type. Money
     * leaving the account through AccountId is not counted here. Each result row is one category
     * type, so the caller scans the rows for the transfer ordinal.
     */
    private final String ACCOUNT_INCOME_TRANSFER_REPORT_TIME_RANGE = "select CategoryType, '' as CategoryName, SUM (amount) as amount \n" +
            "from\n" +
            "(\n" +
            "\tselect Categories.CategoryType,Transactions.TransferToAmmount as amount \n" +
            "\tfrom Transactions\n" +
            "\tjoin Categories on Transactions.CategoryId=Categories._id\n" +
            "\twhere Transactions.TransferToAccountID=@AccountID and Transactions.TransactionDate between @StartDate and @EndDate" +
            ") as tbl1 \n" +
            "group by tbl1.CategoryType";

    /**
     * Per-category sums for one account and one category type over all time, unconverted. Starting
     * from Categories and inner joining Transactions means only categories that have movements for
     * the account appear. The outer columns follow the mapper's id, name, value, icon order, and
     * ordering by the summed amount ascending puts the most negative totals first.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE = "select _id,CategoryName, SUM (amount) as amount, Icon \n" +
            "from\n" +
            "(\n" +
            "select Categories._id,Categories.CategoryName,Transactions.TransactionAmmount as amount, Icon \n" +
            "from Categories\n" +
            "join Transactions on Categories._id=Transactions.CategoryId \n" +
            "where Categories.CategoryType=@CategoryType and Transactions.AccountID=@AccountID\n" +
            "union all\n" +
            "select Categories._id,Categories.CategoryName,Transactions.TransferToAmmount as amount, Icon \n" +
            "from Categories\n" +
            "join Transactions on Categories._id=Transactions.CategoryId \n" +
            "where Categories.CategoryType=@CategoryType and Transactions.TransferToAccountID=@AccountID\n" +
            ") as tbl1\n" +
            "group by tbl1._id,tbl1.CategoryName order by amount ";

    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_ALL = "select _id,CategoryName, SUM (amount) as amount, Icon \n" +
            " from ( Select Categories._id,Categories.CategoryName, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Categories.Icon from Categories \n" +
            " join Transactions on Categories._id=Transactions.CategoryId\n" +
            " left join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Categories.CategoryType=@CategoryType and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all" +
            " Select Categories._id,Categories.CategoryName, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Categories.Icon from Categories \n" +
            " join Transactions on Categories._id=Transactions.CategoryId\n" +
            " left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Categories.CategoryType=@CategoryType and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            ") as tbl1\n" +
            " group by tbl1._id,tbl1.CategoryName order by amount";

    /**
     * Windowed form of the cross-account per-category sums. The exact text (Accounts.IsHidden is
     * null or Accounts.IsHidden=0) occurs once in each branch, and the method that takes
     * extraWhereClause replaces that literal to append its clause to both branches at once. Any
     * change to the spacing or wording of that text here stops the splice from matching, and the
     * extra clause would then be dropped without an error.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_ALL_TIME_RANGE = "select _id,CategoryName, SUM (amount) as amount, Icon \n" +
            " from ( Select Categories._id,Categories.CategoryName, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Categories.Icon from Categories \n" +
            " join Transactions on Categories._id=Transactions.CategoryId\n" +
            " left join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Categories.CategoryType=@CategoryType " +
            " and TransactionDate between @StartDate and @EndDate and" +
            " (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all" +
            " Select Categories._id,Categories.CategoryName, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, Categories.Icon from Categories \n" +
            " join Transactions on Categories._id=Transactions.CategoryId\n" +
            " left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Categories.CategoryType=@CategoryType " +
            " and TransactionDate between @StartDate and @EndDate and" +
            " (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            ") as tbl1\n" +
            " group by tbl1._id,tbl1.CategoryName order by amount";

    /**
     * Windowed form of the single-account per-category sums, unconverted. The date bound is added
     * to both legs after the account match, so a transfer is counted on this account's side only
     * when its date lies inside the window.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_TIME_RANGE = "select _id,CategoryName, SUM (amount) as amount, Icon \n" +
            "from\n" +
            "(\n" +
            "select Categories._id,Categories.CategoryName,Transactions.TransactionAmmount as amount, Icon \n" +
            "from Categories\n" +
            "join Transactions on Categories._id=Transactions.CategoryId \n" +
            "where Categories.CategoryType=@CategoryType and Transactions.AccountID=@AccountID " +
            " and TransactionDate between @StartDate and @EndDate " +
            "union all\n" +
            "select Categories._id,Categories.CategoryName,Transactions.TransferToAmmount as amount, Icon \n" +
            "from Categories\n" +
            "join Transactions on Categories._id=Transactions.CategoryId \n" +
            "where Categories.CategoryType=@CategoryType and Transactions.TransferToAccountID=@AccountID " +
            " and TransactionDate between @StartDate and @EndDate " +
            ") as tbl1\n" +
            "group by tbl1._id,tbl1.CategoryName order by amount ";

    /**
     * Per-subcategory sums inside one category for one account over all time, unconverted.
     * Transactions are selected by their own CategoryId, and the subcategory is left-joined, so
     * transactions with no subcategory still count and group under a NULL id. The mapper turns
     * that group into ItemId -2 with the not-defined name, and since the icon column comes from
     * SubCategories it is NULL there and falls back to the default icon.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY = "select _id,SubCategoryName, SUM (amount) as amount , Icon \n" +
            "from (" +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransactionAmmount as amount, SubCategories.Icon " +
            "from Categories " +
            "join Transactions on Categories._id=Transactions.CategoryId " +
            "left join SubCategories on SubCategories._id= Transactions.SubCategoryId " +
            "where Transactions.CategoryId =@CategoryId and Transactions.AccountID=@AccountID " +
            "union all " +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransferToAmmount as amount, SubCategories.Icon " +
            "from Categories " +
            "join Transactions on Categories._id=Transactions.CategoryId " +
            "left join SubCategories on SubCategories._id= Transactions.SubCategoryId " +
            "where Transactions.CategoryId =@CategoryId and Transactions.TransferToAccountID=@AccountID " +
            ")as tbl1 group by tbl1._id,tbl1.SubCategoryName order by amount";

    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_ALL ="select _id,SubCategoryName, SUM (amount) as amount, Icon \n" +
            " from ( select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, SubCategories.Icon" +
            " from Categories\n" +
            " join Transactions on Categories._id=Transactions.CategoryId \n" +
            " left join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join SubCategories on SubCategories._id= Transactions.SubCategoryId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Transactions.CategoryId =@CategoryId and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all" +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, SubCategories.Icon" +
            " from Categories\n" +
            " join Transactions on Categories._id=Transactions.CategoryId \n" +
            " left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join SubCategories on SubCategories._id= Transactions.SubCategoryId\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Transactions.CategoryId =@CategoryId	and (Accounts.IsHidden is null or Accounts.IsHidden=0))as tbl1\n" +
            "group by tbl1._id,tbl1.SubCategoryName order by amount";

    /**
     * Windowed form of the cross-account subcategory sums, with the same inclusive TransactionDate
     * bound on both legs before the union.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_ALL_TIME_RANGE = "select _id,SubCategoryName, SUM (amount) as amount, Icon \n" +
            " from ( select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, SubCategories.Icon" +
            " from Categories\n" +
            " join Transactions on Categories._id=Transactions.CategoryId \n" +
            " left join Accounts on Accounts._id=Transactions.AccountId\n" +
            " left join SubCategories on SubCategories._id= Transactions.SubCategoryId\n" +
            " left join AccountCurrecyAssigment on Transactions.AccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Transactions.CategoryId =@CategoryId and Transactions.TransactionDate between @StartDate and @EndDate and (Accounts.IsHidden is null or Accounts.IsHidden=0)" +
            " union all" +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount, SubCategories.Icon" +
            " from Categories\n" +
            " join Transactions on Categories._id=Transactions.CategoryId \n" +
            " left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            " left join SubCategories on SubCategories._id= Transactions.SubCategoryId\n" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            " where Transactions.CategoryId =@CategoryId	and Transactions.TransactionDate between @StartDate and @EndDate and (Accounts.IsHidden is null or Accounts.IsHidden=0))as tbl1\n" +
            "group by tbl1._id,tbl1.SubCategoryName order by amount";


    /**
     * Windowed form of the single-account subcategory sums, unconverted, with the date bound
     * applied to both legs.
     */
    private final String ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_TIME_RANGE = "select _id,SubCategoryName, SUM (amount) as amount, Icon \n" +
            "from (" +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransactionAmmount as amount, SubCategories.Icon " +
            "from Categories " +
            "join Transactions on Categories._id=Transactions.CategoryId " +
            "left join SubCategories on SubCategories._id= Transactions.SubCategoryId " +
            "where Transactions.CategoryId =@CategoryId and Transactions.AccountID=@AccountID and Transactions.TransactionDate between @StartDate and @EndDate " +
            " union all " +
            " select SubCategories._id,SubCategories.SubCategoryName,Transactions.TransferToAmmount as amount, SubCategories.Icon " +
            "from Categories " +
            "join Transactions on Categories._id=Transactions.CategoryId " +
            "left join SubCategories on SubCategories._id= Transactions.SubCategoryId " +
            "where Transactions.CategoryId =@CategoryId and Transactions.TransferToAccountID=@AccountID and Transactions.TransactionDate between @StartDate and @EndDate " +
            " )as tbl1 group by tbl1._id,tbl1.SubCategoryName order by amount";

    /**
     * Single converted total of one category type within the window. Only the source leg is read,
     * each amount converted by the rate for its account's currency. There is no hidden-account
     * filter, so hidden accounts count here, unlike in the all-account list reports. With no
     * matching rows SQL SUM yields NULL rather than 0.
     */
    private final String TOTAL_SPEND = "Select sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount " +
            " from Categories " +
            "join Transactions on Categories._id=Transactions.CategoryId " +
            "left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID " +
            "where Categories.CategoryType=@CategoryType " +
            " and TransactionDate between @StartDate and @EndDate ";


    private final String ACCOUNT_BY_MONTHS = "Select 0 as id, strftime ('%Y/%m',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts on Accounts._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	where  (Accounts.IsHidden is null or Accounts.IsHidden=0) and Categories.CategoryType=@CategoryType {0} " +
            " group by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') order by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') DESC";

    private final String ACCOUNT_BY_MONTHS_TIME_RANGE = "Select 0 as id, strftime ('%Y/%m',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts on Accounts._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	where  (Accounts.IsHidden is null or Accounts.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and Categories.CategoryType=@CategoryType {0} " +
            " group by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') order by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') DESC";

    private final String CATEGORY_BY_MONTHS = "Select 0 as id, strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') as 'monthyear', sum (tbl1.amount) from" +
            " (" +
            " Select TransactionDate as TransDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (FromAccount.IsHidden is null or FromAccount.IsHidden=0)  and Categories._id=@CategoryId " +
            " union all " +
            " select TransactionDate as TransDate,  Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (ToAccount.IsHidden is null or ToAccount.IsHidden=0)  and Categories._id=@CategoryId) as tbl1" +
            " group by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') " +
            " order by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') DESC";
    /**
     * Windowed form of the monthly category totals; the bound sits on each leg inside the derived
     * table, before grouping.
     */
    private final String CATEGORY_BY_MONTHS_TIME_RANGE = "Select 0 as id, strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') as 'monthyear', sum (tbl1.amount) from" +
            " (" +
            " Select TransactionDate as TransDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (FromAccount.IsHidden is null or FromAccount.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and Categories._id=@CategoryId " +
            " union all " +
            " select TransactionDate as TransDate,  Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and Categories._id=@CategoryId) as tbl1" +
            " group by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') " +
            " order by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') DESC";

    private final String SUBCATEGORY_BY_MONTHS = "Select 0 as id, strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') as 'monthyear', sum (tbl1.amount)  from" +
            " (" +
            " Select TransactionDate as TransDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join SubCategories on Transactions.SubCategoryId= SubCategories._Id " +
            " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (FromAccount.IsHidden is null or FromAccount.IsHidden=0)  and SubCategories._id=@SubCategoryId  " +
            " union all " +
            " select TransactionDate as TransDate,  Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join SubCategories on Transactions.SubCategoryId= SubCategories._Id " +
            " left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (ToAccount.IsHidden is null or ToAccount.IsHidden=0)  and SubCategories._id=@SubCategoryId) as tbl1" +
            " group by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') " +
            " order by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') DESC";
    /**
     * Windowed form of the monthly subcategory totals, with the bound on both legs.
     */
    private final String SUBCATEGORY_BY_MONTHS_TIME_RANGE = "Select 0 as id, strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') as 'monthyear', sum (tbl1.amount)  from" +
            " (" +
            " Select TransactionDate as TransDate, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join SubCategories on Transactions.SubCategoryId= SubCategories._Id " +
            " left join Accounts as FromAccount on FromAccount._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (FromAccount.IsHidden is null or FromAccount.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and SubCategories._id=@SubCategoryId  " +
            " union all " +
            " select TransactionDate as TransDate,  Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount from Transactions " +
            " join SubCategories on Transactions.SubCategoryId= SubCategories._Id " +
            " left join Accounts as ToAccount on ToAccount._id=Transactions.TransferToAccountId" +
            " left join AccountCurrecyAssigment on Transactions.TransferToAccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	 where (ToAccount.IsHidden is null or ToAccount.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and SubCategories._id=@SubCategoryId) as tbl1" +
            " group by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') " +
            " order by strftime ('%Y/%m',tbl1.TransDate/1000,'unixepoch','localtime') DESC";

    private final String SAVINGS_BY_MONTHS = "Select 0 as id, strftime ('%Y/%m',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts on Accounts._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	where  (Accounts.IsHidden is null or Accounts.IsHidden=0) and (Categories.CategoryType=" + GeneralisedCategoryModel.eCategoryType.Income.ordinal() + " OR  Categories.CategoryType=" + GeneralisedCategoryModel.eCategoryType.Expense.ordinal() + ") {0} " +
            " group by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') order by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') DESC";
    /**
     * Windowed form of the monthly net, with the same {0} slot and the date bound ahead of the
     * type test.
     */
    private final String SAVINGS_BY_MONTHS_TIME_RANGE = "Select 0 as id, strftime ('%Y/%m',TransactionDate/1000,'unixepoch','localtime') as 'monthyear', sum (Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1)) as amount from Transactions " +
            " join Categories on Transactions.CategoryId= Categories._Id " +
            " left join Accounts on Accounts._id=Transactions.AccountId" +
            " left join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID " +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
            "	where  (Accounts.IsHidden is null or Accounts.IsHidden=0) and (Transactions.TransactionDate between @StartDate and @EndDate) and (Categories.CategoryType=" + GeneralisedCategoryModel.eCategoryType.Income.ordinal() + " OR  Categories.CategoryType=" + GeneralisedCategoryModel.eCategoryType.Expense.ordinal() + ") {0} " +
            " group by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') order by strftime('%Y/%m', Transactions.TransactionDate/1000,'unixepoch','localtime') DESC";

    private final String TRANSACTIONS_BY_LOCATION = "select '' as id, ShortDescription as ItemName, SUM (amount) as amount \n" +
            "from \n" +
            "(\n" +
            "\tSelect Transactions.ShortDescription, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions \n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.AccountId\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "	where  (Accounts.IsHidden is null or Accounts.IsHidden=0)  {0} " +
            " union all " +
            "	select Transactions.ShortDescription, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "	from Transactions\n" +
            "	join Categories on Transactions.CategoryId= Categories._Id\n" +
            "	left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            "	left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "	where (Accounts.IsHidden is null or Accounts.IsHidden=0) {1} " +
            ") as tbl1 \n" +
            "group by coalesce (tbl1.ShortDescription,'')";
    /**
     * Windowed form of the description totals, with the same {0} and {1} slots after the date and
     * hidden-account tests on each leg.
     */
    private final String TRANSACTIONS_BY_LOCATION_TIME_RANGE = "select '' as id, ShortDescription as ItemName, SUM (amount) as amount \n" +
            "from \n" +
            "(\n" +
            "\tSelect Transactions.ShortDescription, Transactions.TransactionAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "\tfrom Transactions \n" +
            "\tjoin Categories on Transactions.CategoryId= Categories._Id\n" +
            "\tleft join Accounts on Accounts._id=Transactions.AccountId\n" +
            "\tleft join AccountCurrecyAssigment on Transactions.AccountId=AccountCurrecyAssigment.AccountID\n" +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "	where (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)  {0} " +
            " union all " +
            "	select Transactions.ShortDescription, Transactions.TransferToAmmount *  coalesce (ExcangeRates.ExchanageRate,1) as amount \n" +
            "	from Transactions\n" +
            "	join Categories on Transactions.CategoryId= Categories._Id\n" +
            "	left join Accounts on Accounts._id=Transactions.TransferToAccountID\n" +
            "	left join AccountCurrecyAssigment on Transactions.TransferToAccountID=AccountCurrecyAssigment.AccountID\n" +
            "	left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID\n" +
            "	where (Transactions.TransactionDate between @StartDate and @EndDate) and (Accounts.IsHidden is null or Accounts.IsHidden=0)  {1} " +
            ") as tbl1 \n" +
            "group by coalesce (tbl1.ShortDescription,'')";

    /**
     * Formats every summed value into ItemValue text, including the startup-balance rows, so
     * values reach callers as localized strings rather than numbers.
     */
    private NumberFormat nf;
    /**
     * Used to reach the DbHelper singleton, to build CurrencyDAL instances and to load string
     * resources for labels.
     */
    Context ctx;
    /**
     * Currency lookup kept for the budget report; the other methods create their own CurrencyDAL
     * on each call.
     */
    private CurrencyDAL curDAL;

    /**
     * The number format is obtained once here and reused by every mapping call on this instance.
     */
    public GroupsReportingDAL(Context context) {
        this.nf = NumberFormatHelper.GetNumberFormatInstance(context);
        ctx = context;
        curDAL=new CurrencyDAL(context);
    }

    /**
     * Reporting period choices; the query methods here take explicit dates instead, where a null
     * startDate selects the all-time query text.
     */
    public enum eReportingFilter {
        No_Filter, Today, Yesterday, This_Month, Last_Month, Last_3_Months, Last_6_Months, This_Year, Time_Range
    }

    /**
     * Returns monthly net rows, newest first. AccountId -1 means every visible account in the
     * default currency; any other value converts to that account's currency and restricts the
     * source leg to it. A null startDate picks the all-time query, otherwise endDate is used as
     * well. Each row gets the calendar icon, keeps the raw month key as subtitle and shows the
     * month-name form as title.
     */
    public List<GenericUIListModel> GetSavingsByMonths(Date startDate, Date endDate, int AccountId) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = null;
        // The currency follows the scope: the default currency for all accounts, the account's own
        // otherwise. If the lookup returns null, -1 is substituted, which leaves amounts at factor
        // 1 unless a rate row has that destination id.
        if (AccountId == -1) {
            curModel = curDal.GetDefaultCurrency();
        } else
            curModel = curDal.GetAccountCurrency(AccountId);
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        // Placeholders are replaced as literal text before the query runs. Any token left in the
        // string reaches SQLite as a named parameter and, with no arguments passed to rawQuery,
        // binds NULL, so every token in the chosen text must be replaced.
        if (startDate == null) {
            query = SAVINGS_BY_MONTHS.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = SAVINGS_BY_MONTHS_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        // {0} must be replaced in both cases since braces are not valid SQL; the empty replacement
        // leaves the query spanning all visible accounts.
        if (AccountId != -1) {
            query = query.replace("{0}", "and Transactions.AccountId=" + AccountId);
        } else {
            query = query.replace("{0}", "");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // No selection arguments are passed because every value has already been inlined as a
        // number.
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // On an empty result moveToFirst leaves the cursor after the last row, so the loop body
        // runs zero times and an empty list is returned.
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            currency.ImageResourceID = R.drawable.wdate;
            // The subtitle keeps the sortable key before the title is overwritten, so this
            // assignment must stay ahead of the GetDateString call.
            currency.ItemSubTitleName = currency.ItemName;
            currency.ItemName = GetDateString(currency.ItemName);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns totals per description with the location icon. AccountId -1 spans every visible
     * account in the default currency; a specific id uses that account's currency and both legs,
     * through {0} on the source side and {1} on the destination side. A null startDate selects the
     * all-time query.
     */
    public List<GenericUIListModel> GetTransactionsByLocation(Date startDate, Date endDate, int AccountId) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = null;
        if (AccountId == -1) {
            curModel = curDal.GetDefaultCurrency();
        } else
            curModel = curDal.GetAccountCurrency(AccountId);
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = TRANSACTIONS_BY_LOCATION.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = TRANSACTIONS_BY_LOCATION_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        // Both slots are filled together; the single-space replacements in the other branch only
        // remove the slots so the braces never reach SQLite.
        if (AccountId != -1) {
            query = query.replace("{0}", "and Transactions.AccountId=" + AccountId)
                    .replace("{1}", "and Transactions.TransferToAccountId=" + AccountId);
        } else {
            query = query.replace("{0}", " ")
                    .replace("{1}", " ");
        }
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            // An empty name comes from the '' group; a NULL name has already been given the
            // not-defined label by the mapper, so both end up with the same label.
            if (currency.ItemName.length() == 0)
                currency.ItemName = ctx.getString(R.string.NotDefined);
            currency.ImageResourceID = R.drawable.www_locationicon;
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns monthly totals of one category type, newest first, scoped and converted like the
     * savings report: -1 for all visible accounts in the default currency, otherwise the source
     * leg of one account in its own currency. Rows get the calendar icon and month-name titles.
     */
    public List<GenericUIListModel> GetAccountsByMonths(Date startDate, Date endDate, int AccountId,
                                                        GeneralisedCategoryModel.eCategoryType categoryType) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = null;
        if (AccountId == -1) {
            curModel = curDal.GetDefaultCurrency();
        } else
            curModel = curDal.GetAccountCurrency(AccountId);
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = ACCOUNT_BY_MONTHS.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = ACCOUNT_BY_MONTHS_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        if (AccountId != -1) {
            query = query.replace("{0}", "and Transactions.AccountId=" + AccountId);
        } else {
            query = query.replace("{0}", "");
        }
        // @CategoryType is replaced last; the order among these replacements does not matter
        // because no replacement value contains another token.
        query = query.replace("@CategoryType", String.valueOf(categoryType.ordinal()));
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            currency.ImageResourceID = R.drawable.wdate;
            currency.ItemSubTitleName = currency.ItemName;
            currency.ItemName = GetDateString(currency.ItemName);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns monthly totals for one category in the default currency across visible accounts,
     * including transfer destination legs, newest first, with the calendar icon and month-name
     * titles.
     */
    public List<GenericUIListModel> GetCategoryByMonths(Date startDate, Date endDate, int CategoryId) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = CATEGORY_BY_MONTHS.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = CATEGORY_BY_MONTHS_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        // String.replace substitutes every occurrence, so the id reaches both union branches;
        // @CategoryId differs from @CurrencyID, so the earlier replacement left it intact.
        query = query.replace("@CategoryId", String.valueOf(CategoryId));
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            currency.ImageResourceID = R.drawable.wdate;
            currency.ItemSubTitleName = currency.ItemName;
            currency.ItemName = GetDateString(currency.ItemName);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns monthly totals for one subcategory in the default currency across visible accounts
     * and both legs, newest first, shaped like the category version.
     */
    public List<GenericUIListModel> GetSubCategoryByMonths(Date startDate, Date endDate, int SubCategoryId) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = SUBCATEGORY_BY_MONTHS.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = SUBCATEGORY_BY_MONTHS_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        // The token appears in each branch and all occurrences are replaced by this one call.
        query = query.replace("@SubCategoryId", String.valueOf(SubCategoryId));
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            currency.ImageResourceID = R.drawable.wdate;
            currency.ItemSubTitleName = currency.ItemName;
            currency.ItemName = GetDateString(currency.ItemName);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns one row per subcategory for a budget's category, converted into the budget's
     * currency, with the icon taken from the query. Rows are added as mapped, with no month
     * formatting or icon override.
     */
    public List<GenericUIListModel> GetBudgetSubCategoriesReport(int BudgetID, int CategoryID) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        // @BudgetID and @CategoryID are replaced first; @CurrencyID is filled separately once the
        // budget's currency is known.
        String query = this.BUDGET_SUB_CATEGORIES_REPORT_QUERY.replace("@BudgetID", String.valueOf(BudgetID)).replace("@CategoryID", String.valueOf(CategoryID));
        Cursor cursor;
        CurrencyModel currencyModel = curDAL.GetBudgetCurrency(BudgetID);
        // A budget without a currency falls back to -1, as in the other reports.
        query = query.replace("@CurrencyID", String.valueOf(currencyModel != null ? currencyModel.ID : -1));
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns the fixed income, expense and transfer rows for one account, each starting at "0"
     * and overwritten by the matching type total, followed by a startup-balance row when that
     * balance is non-zero. Amounts stay in the account's stored values because these queries have
     * no rate join. The three fixed rows are added on every call, so callers may read them at
     * positions 0 to 2.
     */
    public List<GenericUIListModel> GetAccountMoneyFlowReport(int accountId, Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT.replace("@AccountID", String.valueOf(accountId));
        } else {
            query = ACCOUNT_MONEY_FLOW_REPORT_TIME_RANGE.replace("@AccountID", String.valueOf(accountId))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        Cursor cursor;
        // The fixed rows are built before the query so a type with no transactions still shows
        // with value 0, and so indexes 0, 1 and 2 are settled for the loop below.
        GenericUIListModel item_income = new GenericUIListModel();
        item_income.ItemName = ctx.getString(R.string.category_income);
        item_income.ItemValue = "0";
        item_income.ImageResourceID = R.drawable.wwcoins_add_32_32;
        item_income.ItemId = GeneralisedCategoryModel.eCategoryType.Income.ordinal();
        data.add(item_income);
        GenericUIListModel item_expense = new GenericUIListModel();
        item_expense.ItemName = ctx.getString(R.string.category_expense);
        item_expense.ItemValue = "0";
        item_expense.ImageResourceID = R.drawable.wcoins_delete_32_32;
        item_expense.ItemId = GeneralisedCategoryModel.eCategoryType.Expense.ordinal();
        data.add(item_expense);
        GenericUIListModel item_transfer = new GenericUIListModel();
        item_transfer.ItemName = ctx.getString(R.string.category_transfer);
        item_transfer.ItemValue = "0";
        item_transfer.ImageResourceID = R.drawable.transfer_left_right;
        item_transfer.ItemId = GeneralisedCategoryModel.eCategoryType.Transfer.ordinal();
        data.add(item_transfer);


        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            // Each result row's ItemId is the CategoryType ordinal from column 0; comparing it
            // with the three ordinals routes the formatted sum to the matching fixed row, and a
            // row of any other type is dropped.
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Income.ordinal()) {
                data.get(0).ItemValue = currency.ItemValue;
            }
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Expense.ordinal()) {
                data.get(1).ItemValue = currency.ItemValue;
            }
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Transfer.ordinal()) {
                data.get(2).ItemValue = currency.ItemValue;
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        // For a positive account id the currency argument 0 is not used and the balance is read
        // raw. The row is appended at index 3 only when non-zero and carries ItemId -1, which no
        // type ordinal can equal.
        float startUpBallance = GetAccountInitialBallance(accountId, 0);
        if (startUpBallance != 0) {
            GenericUIListModel item_startup = new GenericUIListModel();
            item_startup.ItemName = ctx.getString(R.string.StartupBalance);
            item_startup.ItemValue =nf.format(startUpBallance);

            item_startup.ImageResourceID = R.drawable.www_startup_ballance;
            item_startup.ItemId = -1;
            data.add(item_startup);
        }
        return data;
    }

    /**
     * Returns the destination-leg total of the transfer type for one account within the window;
     * both dates are required since only the windowed query exists here. The scan stops at the
     * transfer-type row. When none exists the last row read is returned, and with no rows at all
     * the empty model created before the loop is returned.
     */
    public GenericUIListModel GetAccountIncomeTransferReport(int accountId, Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        // @AccountID, @StartDate and @EndDate are the only tokens in this query, so no currency id
        // is needed.
        query = ACCOUNT_INCOME_TRANSFER_REPORT_TIME_RANGE.replace("@AccountID", String.valueOf(accountId))
                .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        Cursor cursor;
        GenericUIListModel result = new GenericUIListModel();
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        // result is reassigned on every row, so the break is what keeps the transfer row as the
        // returned value.
        while (!cursor.isAfterLast()) {
            result = cursorToGenericUIListModel(cursor);
            if (result.ItemId == GeneralisedCategoryModel.eCategoryType.Transfer.ordinal()) {
                break;
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return result;
    }

    /**
     * Returns a startup balance. An id of zero or less sums StartupAmount over visible accounts,
     * each multiplied by the rate from its currency to currencyId, with a missing amount counted
     * as 0. A positive id returns that one account's StartupAmount, unconverted, and currencyId is
     * not read.
     */
    public float GetAccountInitialBallance(int accountID, int currencyId) {
        String query = "";
        // The two branches are exclusive, so query is still the empty string when the positive-id
        // text is appended below.
        if (accountID <= 0) {
            query = "select sum (ifnull(StartupAmount,0) * coalesce (ExcangeRates.ExchanageRate,1)) " +
                    " from Accounts" +
                    " left join AccountCurrecyAssigment on Accounts._Id=AccountCurrecyAssigment.AccountID" +
                    " left join ExcangeRates on ExcangeRates.SourceCurrecyID= AccountCurrecyAssigment.CurrecyID and ExcangeRates.DestinationCurrencyID=@CurrencyID" +
                    " where Accounts.IsHidden=0 or Accounts.IsHidden is NULL";
            query = query.replace("@CurrencyID", String.valueOf(currencyId));
        }
        // Appending to the empty string yields just this single-row select, with ifnull turning a
        // missing StartupAmount into 0.
        if (accountID > 0) {
            query = query + "select ifnull(StartupAmount,0) from Accounts where Accounts._id=" + accountID;
        }
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        return DbHelper.ExecuteScalarFloat(db, query);
    }

    /**
     * All-account counterpart of the per-account money-flow report: the same three fixed rows and
     * optional startup row, but amounts converted into the default currency and hidden accounts
     * excluded. The startup balance is converted with the same currency id, so every row shares
     * one currency.
     */
    public List<GenericUIListModel> GetAccountMoneyFlowReportALL(Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();

        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT_ALL.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = ACCOUNT_MONEY_FLOW_REPORT_ALL_TIMERANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }

        GenericUIListModel item_income = new GenericUIListModel();
        item_income.ItemName =ctx.getString(R.string.category_income);
        item_income.ItemValue = "0";
        item_income.ImageResourceID = R.drawable.wwcoins_add_32_32;
        item_income.ItemId = GeneralisedCategoryModel.eCategoryType.Income.ordinal();
        data.add(item_income);
        GenericUIListModel item_expense = new GenericUIListModel();
        item_expense.ItemName = ctx.getString(R.string.category_expense);
        item_expense.ItemValue = "0";
        item_expense.ImageResourceID = R.drawable.wcoins_delete_32_32;
        item_expense.ItemId = GeneralisedCategoryModel.eCategoryType.Expense.ordinal();
        data.add(item_expense);
        GenericUIListModel item_transfer = new GenericUIListModel();
        item_transfer.ItemName = ctx.getString(R.string.category_transfer);
        item_transfer.ItemValue = "0";
        item_transfer.ImageResourceID = R.drawable.transfer_left_right;
        item_transfer.ItemId = GeneralisedCategoryModel.eCategoryType.Transfer.ordinal();
        data.add(item_transfer);

        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Income.ordinal()) {
                data.get(0).ItemValue = currency.ItemValue;
            }
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Expense.ordinal()) {
                data.get(1).ItemValue = currency.ItemValue;
            }
            if (currency.ItemId == GeneralisedCategoryModel.eCategoryType.Transfer.ordinal()) {
                data.get(2).ItemValue = currency.ItemValue;
            }
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        // Passing -1 selects the all-accounts sum, converted with the currencyID resolved above;
        // with -1 as currency, balances stay at factor 1 unless a rate row has that id.
        float startUpBallance = GetAccountInitialBallance(-1, currencyID);
        if (startUpBallance != 0) {
            GenericUIListModel item_startup = new GenericUIListModel();
            item_startup.ItemName = ctx.getString(R.string.StartupBalance);
            item_startup.ItemValue = nf.format(startUpBallance);
            item_startup.ImageResourceID = R.drawable.www_startup_ballance;
            item_startup.ItemId = -1;
            data.add(item_startup);
        }
        return data;
    }

    /**
     * Returns one row per visible account with its converted total in the default currency and the
     * account's icon; a transfer between two visible accounts adds to each side. Rows arrive in
     * the query's group order, with no explicit sort.
     */
    public List<GenericUIListModel> GetTransactionsByAccount(Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query;
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = TRANSACTIONS_PER_ACCOUNT.replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            query = TRANSACTIONS_PER_ACCOUNT_TIMERANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        // Rows are added as mapped, so each ItemId is the account id and the icon comes from
        // column 3.
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns per-category totals of one type for one account, unconverted and ascending by sum,
     * with each category's icon. A null startDate gives the whole history.
     */
    public List<GenericUIListModel> GetAccountByCategoriesInTypeReport(int accountId, GeneralisedCategoryModel.eCategoryType type, Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE.replace("@AccountID", String.valueOf(accountId))
                    .replace("@CategoryType", String.valueOf(type.ordinal()));
        } else {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_TIME_RANGE.replace("@AccountID", String.valueOf(accountId))
                    .replace("@CategoryType", String.valueOf(type.ordinal()))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        Cursor cursor;
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Convenience overload with no extra clause; an empty clause leaves the hidden-account text
     * unchanged apart from a trailing space.
     */
    public List<GenericUIListModel> GetAccountByCategoriesInTypeALLReport(GeneralisedCategoryModel.eCategoryType type, Date startDate, Date endDate) {
       return GetAccountByCategoriesInTypeALLReport(type,startDate,endDate,"");
    }

    /**
     * extraWhereClause is raw SQL appended after each hidden-account test, so it must begin with a
     * connective such as and and may only name columns reachable in both branches. It has no
     * effect when startDate is null, because only the windowed query goes through that
     * replacement.
     */
    public List<GenericUIListModel> GetAccountByCategoriesInTypeALLReport(GeneralisedCategoryModel.eCategoryType type, Date startDate, Date endDate, String extraWhereClause) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_ALL.replace("@CategoryType", String.valueOf(type.ordinal())).replace("@CurrencyID", String.valueOf(currencyID));
        } else {
            // the extra clause is only applied to the time range query
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_CATEGORIES_IN_TYPE_ALL_TIME_RANGE.replace("@CategoryType", String.valueOf(type.ordinal())).replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("(Accounts.IsHidden is null or Accounts.IsHidden=0)", "(Accounts.IsHidden is null or Accounts.IsHidden=0) " + extraWhereClause)
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Expense total in the default currency between the two dates.
     */
    public float GetTotalSpend(Date startDate, Date endDate) {
        return GetTotalSpend(startDate, endDate, GeneralisedCategoryModel.eCategoryType.Expense);
    }

    /**
     * Total of one category type between the two dates, converted into the default currency,
     * signed as stored (expenses negative).
     */
    public float GetTotalSpend(Date startDate, Date endDate, GeneralisedCategoryModel.eCategoryType type) {
        // Both dates are required; there is no all-time form of this query, and hidden accounts
        // are included.
        DbHelper.getInstance(ctx).FixDB();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        String query = this.TOTAL_SPEND.replace("@CategoryType", String.valueOf(type.ordinal())).replace("@CurrencyID", String.valueOf(currencyID))
                .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        return DbHelper.ExecuteScalarFloat(db, query);
    }

    /**
     * Returns per-subcategory totals inside one category for one account in its stored values,
     * with transactions lacking a subcategory grouped into a not-defined row. A null startDate
     * gives the whole history.
     */
    public List<GenericUIListModel> GetAccountBySubCategoriesInCategoryReport(int accountId, int categoryId, GeneralisedCategoryModel.eCategoryType type, Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        Cursor cursor;

        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY.replace("@AccountID", String.valueOf(accountId))
                    .replace("@CategoryId", String.valueOf(categoryId));
        } else {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_TIME_RANGE.replace("@AccountID", String.valueOf(accountId))
                    .replace("@CategoryId", String.valueOf(categoryId))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Returns per-day income and expense across all accounts, newest day first, converted into the
     * default currency. Both dates are required, and days that hold only transfers appear with
     * zeros.
     */
    public List<DailyBallanceModel> GetDaillyBallance(Date startDate, Date endDate) {
        List<DailyBallanceModel> data = new ArrayList<DailyBallanceModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();

        String query;
        Cursor cursor;

        // The three tokens are distinct, so the order of replacement is free, but all of them must
        // be replaced before rawQuery.
        query = DAILY_BALLANCE_INFO.replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));

        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        query = query.replace("@CurrencyID", String.valueOf(curModel != null ? curModel.ID : -1));
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            DailyBallanceModel currency = cursorToDailyBallanceModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }


    /**
     * One row per local day ("yyyy/MM/dd") with movements on the account, oldest first, amounts as
     * stored in the account's currency. Income is the money in (positive amounts and
     * TransferToAmmount into the account), Expense the money out (negative).
     */
    public List<DailyBallanceModel> GetBallancePerDay(Date startDate, Date endDate, int accountId) {
        // Unlike the other readers, values travel as selection arguments rather than inlined text.
        List<DailyBallanceModel> data = new ArrayList<DailyBallanceModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        // The case expressions split one signed column by sign: a day with +100 and -30 from the
        // account plus a 50 transfer in gives income 150 and expense -30. A zero amount adds to
        // neither. Ascending order on the zero-padded key returns days in date order.
        String query = "select day, SUM (case when amount>0 then amount else 0 end) as income, SUM (case when amount<0 then amount else 0 end) as expense from\n" +
                " (\n" +
                " select strftime ('%Y/%m/%d',TransactionDate/1000,'unixepoch','localtime') as day, TransactionAmmount as amount from Transactions\n" +
                " where AccountId=? and TransactionDate between ? and ?\n" +
                " union all\n" +
                " select strftime ('%Y/%m/%d',TransactionDate/1000,'unixepoch','localtime') as day, TransferToAmmount as amount from Transactions\n" +
                " where TransferToAccountID=? and TransactionDate between ? and ?\n" +
                " ) as tbl1 group by tbl1.day order by tbl1.day ASC";
        String id = String.valueOf(accountId);
        String start = String.valueOf(DbHelper.DateToMiliseconds(startDate));
        String end = String.valueOf(DbHelper.DateToMiliseconds(endDate));
        // The six arguments bind in order: account, start and end for the source leg, then the
        // same three for the destination leg; reordering the placeholders requires reordering this
        // array.
        Cursor cursor = db.rawQuery(query, new String[]{id, start, end, id, start, end});
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            data.add(cursorToDailyBallanceModel(cursor));
            cursor.moveToNext();
        }
        cursor.close();
        return data;
    }

    /**
     * Reads the day key, income and expense by position 0, 1 and 2, which both daily queries
     * produce in that order.
     */
    private DailyBallanceModel cursorToDailyBallanceModel(Cursor cursor) {
        DailyBallanceModel currency = new DailyBallanceModel();
        currency.Date = cursor.getString(0);
        currency.Income = cursor.getFloat(1);
        currency.Expense = cursor.getFloat(2);

        return currency;
    }

    /**
     * Returns per-subcategory totals inside one category across visible accounts, converted into
     * the default currency, ascending by sum, with a not-defined row for transactions without a
     * subcategory. A null startDate gives the whole history.
     */
    public List<GenericUIListModel> GetAccountBySubCategoriesInCategoryReportALL(int categoryId, GeneralisedCategoryModel.eCategoryType type, Date startDate, Date endDate) {
        DbHelper.getInstance(ctx).FixDB();
        List<GenericUIListModel> data = new ArrayList<GenericUIListModel>();
        SQLiteDatabase db = DbHelper.getInstance(ctx).getReadableDatabase();
        String query = "";
        Cursor cursor;
        CurrencyDAL curDal = new CurrencyDAL(ctx);
        CurrencyModel curModel = curDal.GetDefaultCurrency();
        int currencyID = -1;
        if (curModel != null)
            currencyID = curModel.ID;
        if (startDate == null) {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_ALL.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@CategoryId", String.valueOf(categoryId));
        } else {
            query = ACCOUNT_MONEY_FLOW_REPORT_BY_SUBCATEGORIES_IN_CATEGORY_ALL_TIME_RANGE.replace("@CurrencyID", String.valueOf(currencyID))
                    .replace("@CategoryId", String.valueOf(categoryId))
                    .replace("@StartDate", String.valueOf(DbHelper.DateToMiliseconds(startDate)))
                    .replace("@EndDate", String.valueOf(DbHelper.DateToMiliseconds(endDate)));
        }
        cursor = db.rawQuery(query, null);
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            GenericUIListModel currency = cursorToGenericUIListModel(cursor);
            data.add(currency);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        return data;
    }

    /**
     * Maps a row by position: column 0 to ItemId, 1 to ItemName, 2 to the formatted ItemValue and,
     * when present, 3 to the icon resource id. Every list query here orders its select list to fit
     * this layout.
     */
    private GenericUIListModel cursorToGenericUIListModel(Cursor cursor) {
        GenericUIListModel currency = new GenericUIListModel();

        // -2 marks a NULL id, such as the group of transactions without a subcategory; it stays
        // clear of the -1 given to the startup-balance row.
        if (cursor.isNull(0))
            currency.ItemId = -2;
        else currency.ItemId = cursor.getInt(0);
        if (cursor.isNull(1))
            currency.ItemName = ctx.getString(R.string.NotDefined);
        else currency.ItemName = cursor.getString(1);
        // A NULL sum becomes the literal "0" rather than nf.format(0), so its text can differ from
        // a formatted zero in locales that show decimals.
        if (!cursor.isNull(2))
            currency.ItemValue = nf.format(cursor.getFloat(2));
        else currency.ItemValue = "0";
        // Three-column queries, such as the monthly ones, leave ImageResourceID untouched for the
        // caller; a four-column row with a NULL icon gets the default icon_017.
        if (cursor.getColumnCount() > 3) {
            if (!cursor.isNull(3))
                currency.ImageResourceID = cursor.getInt(3);
            else currency.ImageResourceID = R.drawable.icon_017;
        }

        return currency;
    }

    // Turns a "yyyy/MM" value into a display string with the month name
    private String GetDateString(String date) {
        // Splits on '/', so the key needs at least two parts: part 0 is the year and part 1 the
        // month.
        String[] dateProperties = date.split("/");
        // The month becomes zero-based before GetMonthStartDate is called: a key whose month part
        // is 05 passes month 4.
        int month = Integer.valueOf(dateProperties[1]) - 1;
        int year = Integer.valueOf(dateProperties[0]);
        Date fieldDate = CommonHelper.GetMonthStartDate(month, year);
        String formatedNewDate = "";
        // LLLL is the standalone month name in the device's default locale; the pattern keeps the
        // numeric year and month in front and a trailing space, and a new SimpleDateFormat is
        // built on each call.
        formatedNewDate = new SimpleDateFormat("yyyy/MM LLLL ").format(fieldDate);
        return formatedNewDate;
    }


}
