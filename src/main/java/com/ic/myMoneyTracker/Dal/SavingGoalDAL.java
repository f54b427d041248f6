package com.ic.myMoneyTracker.Dal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ic.myMoneyTracker.Helpers.NumberFormatHelper;
import com.ic.myMoneyTracker.Models.AccountModel;
import com.ic.myMoneyTracker.Models.CurrencyModel;
import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.Models.SavingGoalModel;
import com.ic.myMoneyTracker.R;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class SavingGoalDAL {

	public enum eGoalType { OnlyActive,OnlyComplete, All }
	
	private String GET_ALL_SAVING_GOALS = "select GUIDID,GoalName,AccountGUIDID,GoalAmmount,StartDate,EndDate,Comments,IsComplete from SavingGoals {0} order by GoalName";
	private String GET_SAVING_GOAL = "select GUIDID,GoalName,AccountGUIDID,GoalAmmount,StartDate,EndDate,Comments, IsComplete from SavingGoals where GUIDID='@ID'";

	private Context ctx;
	private HistoryDAL hdal;
	private AccountsDAL accDal;
	private CurrencyDAL cDal;
	private NumberFormat nf;
	private GroupsReportingDAL rDal;

	public SavingGoalDAL(Context iContext) {
		ctx = iContext;
		hdal = new HistoryDAL(ctx);
		accDal = new AccountsDAL(ctx);
		cDal = new CurrencyDAL(ctx);
		rDal = new GroupsReportingDAL(ctx);
		nf = NumberFormatHelper.GetNumberFormatInstance(ctx);
	}
	/**
	 * Retorna tots els objectius del tipus indicat
	 * @param iType
	 */
	public List<SavingGoalModel> GetItems(eGoalType iType){
		List<SavingGoalModel> list = new ArrayList<SavingGoalModel>();
		
		DbHelper helper = DbHelper.getInstance(ctx);
		SQLiteDatabase database = helper.getReadableDatabase();
		
		String query = GET_ALL_SAVING_GOALS;
		
		// Fills the {0} placeholder. All leaves the query with no filter.
		switch(iType){
		case All:
			query = query.replace("{0}", "");
			break;
		case OnlyActive:
			query = query.replace("{0}", "where IsComplete=0");
			break;
		case OnlyComplete:
			query = query.replace("{0}", "where IsComplete=1");
			break;
		}
		
		Cursor cursor = database.rawQuery(query,null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			SavingGoalModel item = cursorToSavingGoal(cursor);
			// GetRemainingPaymentThisMonth recomputes PaydThisMonth for the current month as well.
			item.PaydThisMonth = this.GetPaymentsThisMonth(item);
			item.RemainingPaymentThisMonth = this.GetRemainingPaymentThisMonth(item);
			list.add(item);
			cursor.moveToNext();
	    }
		cursor.close();
		return list;
	}
	/**
	 * Retorna el ammount pagat el present mes
	 * @param iGoal
	 */
	private float GetPaymentsThisMonth(SavingGoalModel iGoal){
		return this.GetPaymentsThisMonth(iGoal, new Date());
	}
	
	/**
	 * Retorna el ammount pagat el mes de la data indicada
	 * @param iGoal
	 * @param iDate
	 */
	private float GetPaymentsThisMonth(SavingGoalModel iGoal,Date iDate){
		// Completed goals report nothing paid.
		if(iGoal.IsComplete)
			return 0;
		Calendar beginDate = Calendar.getInstance();
		beginDate.setTime(iDate);
		Calendar endDate = Calendar.getInstance();
		endDate.setTime(iDate);
		// The window spans the month of iDate, from the first day at 00:00:00 to the last day at
		// 23:59:59.
		beginDate.set(Calendar.DAY_OF_MONTH, 1);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		beginDate.set(Calendar.MILLISECOND, 0);
		endDate.set(Calendar.DAY_OF_MONTH, endDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		endDate.set(Calendar.HOUR_OF_DAY, 23);
		endDate.set(Calendar.MINUTE, 59);
		endDate.set(Calendar.SECOND, 59);
		endDate.set(Calendar.MILLISECOND, 999);
		if (iGoal.account != null){
			// The report value is a formatted string and is parsed back with the app's number
			// format. Parse errors and missing values give 0.
			GenericUIListModel transfers = rDal.GetAccountIncomeTransferReport(iGoal.account.Id, beginDate.getTime(), endDate.getTime());
			try {
				if(transfers.ItemValue !=null)
					return nf.parse(transfers.ItemValue).floatValue();
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	/**
	 * Retorna el pagameny que falta fer el present mes per poder completar l'objectiu
	 */
	public float GetRemainingPaymentThisMonth(SavingGoalModel iGoal){
		return GetRemainingPaymentThisMonth(iGoal,new Date(),0);
	}
	
	/**
	 * Retorna el pagameny que falta fer el mes de la data indicada per poder completar l'objectiu
	 */
	public float GetRemainingPaymentThisMonth(SavingGoalModel iGoal, Date iDate,float iExtraAmmont){
		
		// Overwrites the goal's PaydThisMonth with the month of iDate before any other check, so
		// callers see it changed even when 0 is returned.
		iGoal.PaydThisMonth = GetPaymentsThisMonth(iGoal,iDate);
		
		if (iGoal.account == null)
			return 0;
		//Segur que encara falten pagaments?
		if(iGoal.IsComplete)
			return 0;
		//Cogemos solo la parte de fechas de inicio y fin de la meta 
		Calendar dInicial = Calendar.getInstance();
		dInicial.setTime(iGoal.StartDate);
		Calendar dFinal = Calendar.getInstance();
		dFinal.setTime(iGoal.EndDate);
		//Obtenemos el dia actual
		Calendar today = Calendar.getInstance();
		today.setTime(iDate);
		//Si hem passat la data de final es retorna tot el que falta per pagar.
		if(today.get(Calendar.YEAR)>dFinal.get(Calendar.YEAR))
			return iGoal.GoalAmmount - (iGoal.account.Balance + iExtraAmmont);
		if(today.get(Calendar.YEAR)==dFinal.get(Calendar.YEAR) && today.get(Calendar.MONTH)>dFinal.get(Calendar.MONTH))
			return iGoal.GoalAmmount - (iGoal.account.Balance + iExtraAmmont);
		//Si encara no hem arribat a la data inicial no hi ha res a pagar.
		if(today.get(Calendar.YEAR)<dInicial.get(Calendar.YEAR))
			return 0;
		if(today.get(Calendar.YEAR)==dInicial.get(Calendar.YEAR) && dInicial.get(Calendar.MONTH)>today.get(Calendar.MONTH))
			return 0;
		
		// Counts months from the current one up to the end month, both included. Example: current
		// month April, end month June of the same year gives 0*12+2+1 = 3.
		int numPayments = ((dFinal.get(Calendar.YEAR)-today.get(Calendar.YEAR))*12)+(dFinal.get(Calendar.MONTH)-today.get(Calendar.MONTH)) + 1;
		if(numPayments ==0 )
			return iGoal.GoalAmmount - (iGoal.account.Balance + iExtraAmmont);
		// Adds this month's transfers back to the shortfall, spreads it over the months left and
		// takes them off again. Example: goal 1200, balance 400, paid this month 100, extra 0, 4
		// months: (1200-400+100)/4-100 = 125.
		float payment = ((iGoal.GoalAmmount-iGoal.account.Balance+iGoal.PaydThisMonth - iExtraAmmont)/numPayments) - iGoal.PaydThisMonth;
		if(payment<0)
			return 0;
		return payment;
	}
	
	/**
	 * Retorna el pagament mensual necessari per poder completar l'objectiu
	 */
	public float GetMonthlyPayments(SavingGoalModel iGoal){
		Date iDate = new Date();
		if (iGoal.account == null)
			return 0;
		//Segur que encara falten pagaments?
		if(iGoal.IsComplete)
			return 0;
		//Cogemos solo la parte de fechas de inicio y fin de la meta 
		Calendar dInicial = Calendar.getInstance();
		dInicial.setTime(iGoal.StartDate);
		Calendar dFinal = Calendar.getInstance();
		dFinal.setTime(iGoal.EndDate);
		//Obtenemos el dia actual
		Calendar today = Calendar.getInstance();
		today.setTime(iDate);
		//Si hem passat la data de final es retorna tot el que falta per pagar.
		if(today.get(Calendar.YEAR)>dFinal.get(Calendar.YEAR))
			return iGoal.GoalAmmount - iGoal.account.Balance;
		if(today.get(Calendar.YEAR)==dFinal.get(Calendar.YEAR) && today.get(Calendar.MONTH)>dFinal.get(Calendar.MONTH))
			return iGoal.GoalAmmount - iGoal.account.Balance;
		//Si encara no hem arribat al mes inicial del mateix any utilitzem el inicial
		if(today.get(Calendar.YEAR)==dInicial.get(Calendar.YEAR) && dInicial.get(Calendar.MONTH)>today.get(Calendar.MONTH))
			today = dInicial;
		//Utilitzem el mes de la data de inici
		if(today.get(Calendar.YEAR)<dInicial.get(Calendar.YEAR))
			today = dInicial;
				
		int numPayments = ((dFinal.get(Calendar.YEAR)-today.get(Calendar.YEAR))*12)+(dFinal.get(Calendar.MONTH)-today.get(Calendar.MONTH)) + 1;
		// With a single month left the whole shortfall is due, with no floor at 0. PaydThisMonth
		// is used as already stored on the model and is not recomputed here.
		if(numPayments ==1 )
			return iGoal.GoalAmmount - iGoal.account.Balance+iGoal.PaydThisMonth;
		float payment = ((iGoal.GoalAmmount-iGoal.account.Balance+iGoal.PaydThisMonth)/numPayments);
		if(payment<0)
			return 0;
		return payment;
	}
	
	/**
	 * Retorna una meta segons el seu guid
	 * @param iGuid
	 */
	public SavingGoalModel GetItem(String iGuid){
		
		// With no matching row an empty model is returned. With several rows, the last one wins.
		SavingGoalModel obj = new SavingGoalModel();
		DbHelper helper = DbHelper.getInstance(ctx);
		SQLiteDatabase database = helper.getReadableDatabase();
		
		String query = GET_SAVING_GOAL.replace("@ID", String.valueOf(iGuid));
		Cursor cursor = database.rawQuery(query,null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			obj = cursorToSavingGoal(cursor);
			obj.PaydThisMonth = this.GetPaymentsThisMonth(obj);
			cursor.moveToNext();
	    }
		cursor.close();
		return obj;
	}
	
	public SavingGoalModel NewItem(){
		Calendar beginDate = Calendar.getInstance();
		SavingGoalModel obj = new SavingGoalModel();
		obj.GoalName = ctx.getString(R.string.NewGoal);
		obj.GoalAmmount = 0;
		obj.IsComplete =false;
		//obtenim el primer dia del mes
		beginDate.set(Calendar.DAY_OF_MONTH, 1);
		beginDate.set(Calendar.HOUR_OF_DAY, 0);
		beginDate.set(Calendar.MINUTE, 0);
		beginDate.set(Calendar.SECOND, 0);
		obj.StartDate = beginDate.getTime();
		// obtenim l'ultim dia del mes
		beginDate.set(Calendar.DAY_OF_MONTH, beginDate.getActualMaximum(Calendar.DAY_OF_MONTH));
		beginDate.set(Calendar.HOUR_OF_DAY, 23);
		beginDate.set(Calendar.MINUTE, 59);
		beginDate.set(Calendar.SECOND, 59);
		obj.EndDate = beginDate.getTime();
		obj.Comments ="";
		
		CurrencyModel defaultCurrency = cDal.GetDefaultCurrency();
		// -1 is stored when there is no default currency.
		if (defaultCurrency != null)
			obj.CurrencyId=defaultCurrency.ID;
		else
			obj.CurrencyId=-1;
		obj.StartupAmmount = 0;
		return obj;
	}

	/**
	 * Elimina una meta
	 * @param iGuid
	 * @param iForce si es false i el compte asociat te saldo, es retorna un avis sense esborrar.
	 * @return el resultat de l'operacio.
	 */
	public DbHelper.eOperationResults DeleteItem(String iGuid, boolean iForce){
		DbHelper helper = DbHelper.getInstance(ctx);
		SQLiteDatabase database = helper.getWritableDatabase();
		//obtenim el objectiu a elminar
		SavingGoalModel myGoal = this.GetItem(iGuid);
		//Revisem si el Accountcompte asociat  totalment buid
		AccountModel acc = myGoal.account;
		// Warns only while the linked account still holds a positive balance. iForce deletes
		// anyway.
		if(acc!=null && acc.Balance >0 && iForce==false)
			return DbHelper.eOperationResults.Warning;
		//Esborrem el objectiu
		database.delete("SavingGoals", "GUIDID='"+iGuid+"'", null);
		//Esborrem el compte
		database.execSQL("delete from Accounts where IsSavingAccount=1 and _id not in (select AccountId from Transactions union select TransferToAccountID from Transactions where TransferToAccountID is not null union select _id from SavingGoals join Accounts on SavingGoals.AccountGUIDID= Accounts.GUIDID )");
		// The history log receives the same statements that were run.
		hdal.InsertItem("Delete from SavingGoals where GUIDID='"+iGuid+"'");
		hdal.InsertItem("delete from Accounts where IsSavingAccount=1 and _id not in (select AccountId from Transactions union select TransferToAccountID from Transactions where TransferToAccountID is not null union select _id from SavingGoals join Accounts on SavingGoals.AccountGUIDID= Accounts.GUIDID )");
		
		return DbHelper.eOperationResults.Ok;
	}
	
	/**
	 * Insereix o actualitza una meta
	 * @param iGoal
	 */
	public void UpdateItem(SavingGoalModel iGoal){
		DbHelper helper = DbHelper.getInstance(ctx);
		SQLiteDatabase database = helper.getWritableDatabase();
		// Set de content values
		ContentValues cv = new ContentValues();
		cv.put("GoalName", iGoal.GoalName);
		cv.put("GoalAmmount", iGoal.GoalAmmount);
		cv.put("StartDate", DbHelper.DateToMiliseconds(iGoal.StartDate));
		cv.put("EndDate", DbHelper.DateToMiliseconds(iGoal.EndDate));
		cv.put("Comments", iGoal.Comments);
		if(iGoal.IsComplete)
			cv.put("IsComplete", 1);
		else
			cv.put("IsComplete",0);
		//Es item nou?
		if (iGoal._GuidId == null){
			iGoal._GuidId = UUID.randomUUID().toString();
			//creem un nou compte i li donem un GUID
			AccountModel acc = new AccountModel();				
			acc.SortOrder=1000;
			acc.Id=-1;
			acc.AccountName = iGoal.GoalName;
			acc.StartupAmount = iGoal.StartupAmmount;
			acc.CurrencyID = iGoal.CurrencyId;
			acc.IsHidden = true;
			acc.IconID = R.drawable.icon_040;
			acc.IsSavingAccount=true;
			//I el guardem
			accDal.UpdateAccount(acc);
			iGoal.account = acc;
			//Inserim el objectiu.
			cv.put("AccountGUIDID", iGoal.account.GuidID);
			cv.put("GUIDID", iGoal._GuidId);
			database.insert("SavingGoals", null, cv);
			hdal.InsertItem(cv,"SavingGoals", HistoryDAL.eOperation.Insert, null);
			
		}else{
			// Tenemos GUID y se actualiza
			cv.put("AccountGUIDID", iGoal.account.GuidID);
			//actualizem el nom del compte amb el nom del objectiu
			iGoal.account.AccountName = iGoal.GoalName;
			database.update("SavingGoals", cv, "GUIDID='"+iGoal._GuidId+"'" , null);
			accDal.UpdateAccount(iGoal.account);
			hdal.InsertItem(cv,"SavingGoals", HistoryDAL.eOperation.Update, "where GUIDID='"+iGoal._GuidId+"'");
		}
	}
	

	
	/**
	 * Converteix la fila actual del cursor en una meta
	 * @param iCursor
	 */
	private SavingGoalModel cursorToSavingGoal(Cursor iCursor) {
		SavingGoalModel savingGoal = new SavingGoalModel();
		savingGoal._GuidId = iCursor.getString(0);
		savingGoal.GoalName = iCursor.getString(1);
		String accGUID = iCursor.getString(2);
		savingGoal.account = accDal.GetAccountByGUID(accGUID);

		savingGoal.GoalAmmount = iCursor.getFloat(3);
		savingGoal.StartDate = DbHelper.DateFromMiliseconds(iCursor.getLong(4));
		savingGoal.EndDate = DbHelper.DateFromMiliseconds(iCursor.getLong(5));
		savingGoal.Comments = iCursor.getString(6);
		// Any non-zero value counts as complete.
		if(iCursor.getInt(7) == 0)
			savingGoal.IsComplete = false;
		else
			savingGoal.IsComplete = true;
		return savingGoal;
	}
}
