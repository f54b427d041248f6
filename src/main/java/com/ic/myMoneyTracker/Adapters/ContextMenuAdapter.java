package com.ic.myMoneyTracker.Adapters;

import android.content.Context;

import com.ic.myMoneyTracker.Models.GenericUIListModel;

import java.util.List;

//Custom adapter for context menu items: the row layout passed in holds SelectDialogNameTextView and SelectDialogImageView
public class ContextMenuAdapter extends SelectCurrencyCodeAdapter {

        public ContextMenuAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, textViewResourceId, items);
        }
}
