package com.ic.myMoneyTracker.Adapters;

import android.content.Context;

import com.ic.myMoneyTracker.Models.GenericUIListModel;

import java.util.List;

//Custom adapter for the settings list: the row layout passed in holds SelectDialogNameTextView and SelectDialogImageView
public class SettingsAdapter extends SelectCurrencyCodeAdapter {

        public SettingsAdapter(Context context, int textViewResourceId, List<GenericUIListModel> items) {
                super(context, textViewResourceId, items);
        }
}
