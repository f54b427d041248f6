/*
 * Holds the parts that make up a predicted balance: current balance, planned income, expenses and
 * transfers, and remaining saving-goal and budget amounts.
 */
package com.ic.myMoneyTracker.Models;

public class PredictedBallanceDetailsModel {
    public float CurrentBallance;
    public float PlannedIncome;
    public float PlannedExpenses;
    public float RemainingSavingGoalsPayment;
    public float PlannedTransfers;
    public float RemainingBudgetExpenses;
}
