package com.ic.myMoneyTracker.Models;

import android.content.Context;

import com.ic.myMoneyTracker.R;

public class SmsTemplateModel{
    public String TemplateName;

    public String _GuidId;
    public eBankType BankType;
    public String cardNumberLast4Digits;

    public AccountModel Account;
    public AccountModel TransferToAccount;

    /**
     * Hands this template's BankType to the static overload, so the instance and static forms
     * always give the same logo.
     */
    public int GetImageResourceId()
    {
        return GetImageResourceId( BankType );
    }

    /**
     * Maps each of the six bank kinds to its own logo; any other value falls to icon_001. A null
     * bankType throws NullPointerException at the switch.
     */
    public static int GetImageResourceId( eBankType bankType )
    {
        switch( bankType )
        {
            case KREDOBANK:
                return R.drawable.wwww_kredobank_logo;

            case PRIVATBANK:
                return R.drawable.wwww_privatbank;

            case SBERBANK:
                return R.drawable.wwww_sberbank_logo;

            case AVAL:
                return R.drawable.wwww_aval_logo;

            case MONOBANK:
                return R.drawable.wicon_546;

            case ALFABANK:
                return R.drawable.xalfa_bank;

            default:
                return R.drawable.icon_001;
        }

    }

    /**
     * MONOBANK is the only kind read from app notifications; the other five and the default all
     * give SMS, e.g. AVAL gives SMS.
     */
    public static eNotificationChannel GetNotificationChannel( eBankType bankType )
    {
        switch( bankType )
        {
            case KREDOBANK:
            case PRIVATBANK:
            case SBERBANK:
            case AVAL:
                return eNotificationChannel.SMS;

            case MONOBANK:
                return eNotificationChannel.Notification;

            case ALFABANK:
                return eNotificationChannel.SMS;

            default:
                return eNotificationChannel.SMS;
        }

    }

    /**
     * Looks up each bank's name through context.getString, so it follows the device locale; the
     * literal "Unknown" is returned only for a value outside the six cases.
     */
    public String GetBankName(Context context)
    {
        switch( BankType )
        {
            case KREDOBANK:
                return context.getString( R.string.Kredobank );

            case PRIVATBANK:
                return context.getString( R.string.Privatbank );

            case SBERBANK:
                return context.getString( R.string.bankSberbank );

            case AVAL:
                return context.getString( R.string.BankAval );

            case MONOBANK:
                return context.getString( R.string.BankTypeMonobank );

            case ALFABANK:
                return context.getString( R.string.AlfaBank );

            default:
                return "Unknown";
        }

    }
}
