package com.ic.myMoneyTracker.Adapters;

import android.content.Context;

import com.ic.myMoneyTracker.Models.GenericUIListModel;

import java.util.List;

//Custom adapter for select item dialogs: the row layout passed in holds SelectDialogNameTextView and SelectDialogImageView
public class SelectItemAdpater extends SelectCurrencyCodeAdapter {

        public SelectItemAdpater(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, textViewResourceId, items);
        }
}
