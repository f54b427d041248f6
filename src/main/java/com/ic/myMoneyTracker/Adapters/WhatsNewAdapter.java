package com.ic.myMoneyTracker.Adapters;

import android.content.Context;

import com.ic.myMoneyTracker.Models.GenericUIListModel;

import java.util.List;

//Custom adapter for the what's new dialog, one row per item: the row layout passed in holds SelectDialogNameTextView and SelectDialogImageView
public class WhatsNewAdapter extends SelectCurrencyCodeAdapter {

        public WhatsNewAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, textViewResourceId, items);
        }
}
