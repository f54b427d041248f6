/*
 * Shows how a budget's predicted ending balance is built up, in a dialog titled with the budget's
 * close date. Show loads the budget's currency and the breakdown from the budget DAL, writes each
 * component with the locale number format and currency name, and computes the displayed total from
 * those same components. The Try button only dismisses the dialog.
 */
package com.ic.myMoneyTracker.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ic.myMoneyTracker.Dal.BudgetDAL;
import com.ic.myMoneyTracker.Dal.CurrencyDAL;
import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Helpers.ThemeHelper;
import com.ic.myMoneyTracker.Models.BudgetModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.PredictedBallanceDetailsModel;
import com.ic.myMoneyTracker.R;

import java.text.DateFormat;
import java.text.NumberFormat;

public class PredictedBallanceDetails {
    private Context context;

    public PredictedBallanceDetails() {

    }


    public void Show(Context ctx, BudgetModel budget)
    {
        this.context = ctx;
        NumberFormat numberFormat = NumberFormatHelper.GetNumberFormatInstance(ctx);
        BudgetDAL budgetDal = new BudgetDAL(context);
        CurrencyDAL currencyDal = new CurrencyDAL(context);
        // A missing currency leaves currencyName empty, so amounts are shown with a trailing space
        // and no unit.
        CurrencyModel currencyModel = currencyDal.GetCurrency(budget.CurrencyID);
        final Dialog dialog = new Dialog(context, ThemeHelper.GetDialogTheme(context));
        dialog.setContentView(R.layout.dialog_predictedballance_details);
        // The date format follows the device's locale and user settings, matching how dates appear
        // elsewhere on the device.
        DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(ctx);
        dialog.setTitle(context.getString(R.string.PredictedBallanceAsOf)+" "+dateFormat.format(budget.CloseDate));

        String currencyName = "";

        if (currencyModel != null)
        {
            currencyName = currencyModel.Name;
        }

        PredictedBallanceDetailsModel predictedDetails = budgetDal.GetPredictedEndingBallanceDetails(budget);

        TextView textViewCurrentBallanceValue  = (TextView)dialog.findViewById(R.id.textViewCurrentBallanceValue);
        textViewCurrentBallanceValue.setText(numberFormat.format(predictedDetails.CurrentBallance) +" "+currencyName);

        TextView textViewPlannedIncomeValue = (TextView)dialog.findViewById(R.id.textViewPlannedIncomeValue);
        textViewPlannedIncomeValue.setText(numberFormat.format(predictedDetails.PlannedIncome) +" "+currencyName);

        TextView textViewPlannedExpenseValue = (TextView)dialog.findViewById(R.id.textViewPlannedExpenseValue);
        textViewPlannedExpenseValue.setText(numberFormat.format(predictedDetails.PlannedExpenses) +" "+currencyName);

        TextView textViewPlannedTransfersValue = (TextView)dialog.findViewById(R.id.textViewPlannedTransfersValue);
        textViewPlannedTransfersValue.setText(numberFormat.format(predictedDetails.PlannedTransfers) +" "+currencyName);

        TextView textViewRemainingBudgetExpensesValue = (TextView)dialog.findViewById(R.id.textViewRemainingBudgetExpensesValue);

        // Remaining budget expenses reduce the total, so a non-zero value is prefixed with "-";
        // zero is printed bare to avoid showing "-0".
        if (predictedDetails.RemainingBudgetExpenses == 0) {
            textViewRemainingBudgetExpensesValue.setText(numberFormat.format(predictedDetails.RemainingBudgetExpenses) + " " + currencyName);
        }
        else
        {
            textViewRemainingBudgetExpensesValue.setText("-" + numberFormat.format(predictedDetails.RemainingBudgetExpenses) + " " + currencyName);
        }


        TextView textViewRemainingSavingGoalsExpensesValue = (TextView)dialog.findViewById(R.id.textViewRemainingSavingGoalsExpensesValue);

        // Remaining saving-goal payments are also subtracted from the total, so they get the same
        // "-" prefix rule as budget expenses.
        if (predictedDetails.RemainingSavingGoalsPayment == 0) {
            textViewRemainingSavingGoalsExpensesValue.setText(numberFormat.format(predictedDetails.RemainingSavingGoalsPayment) + " " + currencyName);
        }
        else
        {
            textViewRemainingSavingGoalsExpensesValue.setText("-" + numberFormat.format(predictedDetails.RemainingSavingGoalsPayment) + " " + currencyName);
        }

        TextView textViewTotalValue  = (TextView)dialog.findViewById(R.id.textViewTotalValue);

        // Income, expenses and transfers are added as they come from the model, and the two
        // remaining amounts are subtracted. For example CurrentBallance 100, PlannedIncome 50,
        // PlannedExpenses -30, PlannedTransfers 0, savings 10 and budget 20 give 100 + 50 - 30 + 0
        // - 10 - 20 = 90.
        float total = predictedDetails.CurrentBallance + predictedDetails.PlannedIncome + predictedDetails.PlannedExpenses + predictedDetails.PlannedTransfers
                - predictedDetails.RemainingSavingGoalsPayment - predictedDetails.RemainingBudgetExpenses;

        textViewTotalValue.setText(numberFormat.format(total) +" "+currencyName);

        // The layout's button reuses the id buttonTry; here it only closes the dialog.
        Button tryNow = (Button) dialog.findViewById(R.id.buttonTry);
        tryNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        dialog.show();
    }
}
