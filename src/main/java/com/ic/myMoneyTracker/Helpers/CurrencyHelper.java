/*
 * Builds the list of currency choices for the UI, each entry pairing a currency code, which is
 * also its display name, with a flag drawable. GetCorrencyCodes adds a fixed block of codes
 * through GetCode and sorts them alphabetically. It then puts five common codes at the head in a
 * fixed order and can append a "not set" entry at the tail. Each call builds and returns a new
 * list and keeps nothing between calls, so callers may reorder or change it freely.
 */
package com.ic.myMoneyTracker.Helpers;

import android.content.Context;

import com.ic.myMoneyTracker.Models.GenericUIListModel;
import com.ic.myMoneyTracker.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Stateless utility whose only public member is static, so it is used without an instance.
 */
public class CurrencyHelper {
    /**
     * Returns 144 entries, or 145 when addNotSet is true: the five common codes first, then the
     * 139 codes of the block below in sorted order. Indexes 0 to 4 always hold the common codes,
     * with USD at index 0, and the optional not-set entry is always last, at index 144. The
     * context is read only to look up the not-set label, so it is not touched when addNotSet is
     * false.
     */
    public static List<GenericUIListModel> GetCorrencyCodes(Context context, boolean addNotSet) {
        List<GenericUIListModel> listOfCurrencyCodes = new ArrayList<GenericUIListModel>();
        // The order of the adds in this block does not matter because the block is sorted right
        // after, so a new code can go anywhere here. A code added here that is also one of the
        // five common codes below would appear twice in the result.
        listOfCurrencyCodes.add(GetCode("AUD", R.drawable.wwww_flag_aud));
        listOfCurrencyCodes.add(GetCode("DZD", R.drawable.wwww_flag_dzd));
        listOfCurrencyCodes.add(GetCode("AWG", R.drawable.wwww_flag_awg));
        listOfCurrencyCodes.add(GetCode("BSD", R.drawable.wwww_flag_bsd));
        listOfCurrencyCodes.add(GetCode("BDT", R.drawable.wwww_flag_bdt));
        listOfCurrencyCodes.add(GetCode("BYR", R.drawable.wwww_flag_byr));
        // BYN reuses the BYR flag drawable, so both codes show the same image.
        listOfCurrencyCodes.add(GetCode("BYN", R.drawable.wwww_flag_byr));
        listOfCurrencyCodes.add(GetCode("BMD", R.drawable.wwww_flag_bmd));
        listOfCurrencyCodes.add(GetCode("BOB", R.drawable.wwww_flag_bob));
        listOfCurrencyCodes.add(GetCode("BRL", R.drawable.wwww_flag_brl));
        listOfCurrencyCodes.add(GetCode("CAD", R.drawable.wwww_flag_cad));
        listOfCurrencyCodes.add(GetCode("KHR", R.drawable.wwww_flag_khr));
        listOfCurrencyCodes.add(GetCode("KYD", R.drawable.wwww_flag_kyd));
        listOfCurrencyCodes.add(GetCode("XAF", R.drawable.wwww_flag_xaf));
        listOfCurrencyCodes.add(GetCode("COP", R.drawable.wwww_flag_cop));
        listOfCurrencyCodes.add(GetCode("CRC", R.drawable.wwww_flag_crc));
        listOfCurrencyCodes.add(GetCode("CUP", R.drawable.wwww_flag_cup));
        listOfCurrencyCodes.add(GetCode("DJF", R.drawable.wwww_flag_djf));
        listOfCurrencyCodes.add(GetCode("XCD", R.drawable.wwww_flag_xcd));
        listOfCurrencyCodes.add(GetCode("SVC", R.drawable.wwww_flag_svc));
        listOfCurrencyCodes.add(GetCode("ETB", R.drawable.wwww_flag_etb));
        listOfCurrencyCodes.add(GetCode("FJD", R.drawable.wwww_flag_fjd));
        listOfCurrencyCodes.add(GetCode("IDR", R.drawable.wwww_flag_idr));
        listOfCurrencyCodes.add(GetCode("GMD", R.drawable.wwww_flag_gmd));
        listOfCurrencyCodes.add(GetCode("GNF", R.drawable.wwww_flag_gnd));
        listOfCurrencyCodes.add(GetCode("HTG", R.drawable.wwww_flag_htg));
        listOfCurrencyCodes.add(GetCode("HUF", R.drawable.wwww_flag_huf));
        listOfCurrencyCodes.add(GetCode("IRR", R.drawable.wwww_flag_irr));
        listOfCurrencyCodes.add(GetCode("ILS", R.drawable.wwww_flag_ils));
        listOfCurrencyCodes.add(GetCode("JMD", R.drawable.wwww_flag_jmd));
        listOfCurrencyCodes.add(GetCode("KZT", R.drawable.wwww_flag_kzt));
        listOfCurrencyCodes.add(GetCode("KRW", R.drawable.wwww_flag_krw));
        listOfCurrencyCodes.add(GetCode("LAK", R.drawable.wwww_flag_lak));
        listOfCurrencyCodes.add(GetCode("LBP", R.drawable.wwww_flag_lbp));
        listOfCurrencyCodes.add(GetCode("LRD", R.drawable.wwww_flag_lrd));
        listOfCurrencyCodes.add(GetCode("LTL", R.drawable.wwww_flag_ltl));
        listOfCurrencyCodes.add(GetCode("MKD", R.drawable.wwww_flag_mkd));
        listOfCurrencyCodes.add(GetCode("MYR", R.drawable.wwww_flag_myr));
        listOfCurrencyCodes.add(GetCode("MRO", R.drawable.wwww_flag_mro));
        listOfCurrencyCodes.add(GetCode("MXN", R.drawable.wwww_flag_mxn));
        listOfCurrencyCodes.add(GetCode("MNT", R.drawable.wwww_flag_mnt));
        listOfCurrencyCodes.add(GetCode("MMK", R.drawable.wwww_flag_mmk));
        listOfCurrencyCodes.add(GetCode("NPR", R.drawable.wwww_flag_npr));
        listOfCurrencyCodes.add(GetCode("NZD", R.drawable.wwww_flag_nzd));
        listOfCurrencyCodes.add(GetCode("NGN", R.drawable.wwww_flag_ngn));
        listOfCurrencyCodes.add(GetCode("NOK", R.drawable.wwww_flag_nok));
        listOfCurrencyCodes.add(GetCode("XPF", R.drawable.wwww_flag_xpf));
        listOfCurrencyCodes.add(GetCode("PAB", R.drawable.wwww_flag_pab));
        listOfCurrencyCodes.add(GetCode("PYG", R.drawable.wwww_flag_pyg));
        listOfCurrencyCodes.add(GetCode("PHP", R.drawable.wwww_flag_php));
        listOfCurrencyCodes.add(GetCode("QAR", R.drawable.wwww_flag_qar));
        listOfCurrencyCodes.add(GetCode("CHF", R.drawable.wwww_flag_chf));
        listOfCurrencyCodes.add(GetCode("STD", R.drawable.wwww_flag_std));
        listOfCurrencyCodes.add(GetCode("SCR", R.drawable.wwww_flag_scr));
        listOfCurrencyCodes.add(GetCode("SGD", R.drawable.wwww_flag_sgd));
        listOfCurrencyCodes.add(GetCode("SBD", R.drawable.wwww_flag_sbd));
        listOfCurrencyCodes.add(GetCode("ZAR", R.drawable.wwww_flag_zar));
        listOfCurrencyCodes.add(GetCode("SHP", R.drawable.wwww_flag_shp));
        listOfCurrencyCodes.add(GetCode("SZL", R.drawable.wwww_flag_szl));
        listOfCurrencyCodes.add(GetCode("SYP", R.drawable.wwww_flag_syp));
        listOfCurrencyCodes.add(GetCode("THB", R.drawable.wwww_flag_thb));
        listOfCurrencyCodes.add(GetCode("TWD", R.drawable.wwww_flag_twd));
        listOfCurrencyCodes.add(GetCode("TOP", R.drawable.wwww_flag_top));
        listOfCurrencyCodes.add(GetCode("TND", R.drawable.wwww_flag_tnd));
        listOfCurrencyCodes.add(GetCode("UGX", R.drawable.wwww_flag_ugx));
        listOfCurrencyCodes.add(GetCode("UYU", R.drawable.wwww_flag_uyu));
        listOfCurrencyCodes.add(GetCode("VND", R.drawable.wwww_flag_vnd));
        listOfCurrencyCodes.add(GetCode("ZMK", R.drawable.wwww_flag_zmk));
        listOfCurrencyCodes.add(GetCode("VEF", R.drawable.wwww_flag_vef));
        listOfCurrencyCodes.add(GetCode("KGS", R.drawable.wwww_flag_kgs));
        listOfCurrencyCodes.add(GetCode("ALL", R.drawable.wwww_flag_all));
        listOfCurrencyCodes.add(GetCode("ARS", R.drawable.wwww_flag_ars));
        listOfCurrencyCodes.add(GetCode("GBP", R.drawable.wwww_flag_gbp));
        listOfCurrencyCodes.add(GetCode("BHD", R.drawable.wwww_flag_bhd));
        listOfCurrencyCodes.add(GetCode("BBD", R.drawable.wwww_flag_bbd));
        listOfCurrencyCodes.add(GetCode("BZD", R.drawable.wwww_flag_bzd));
        listOfCurrencyCodes.add(GetCode("BTN", R.drawable.wwww_flag_btn));
        listOfCurrencyCodes.add(GetCode("BWP", R.drawable.wwww_flag_bwp));
        listOfCurrencyCodes.add(GetCode("BND", R.drawable.wwww_flag_bnd));
        listOfCurrencyCodes.add(GetCode("BIF", R.drawable.wwww_flag_bif));
        listOfCurrencyCodes.add(GetCode("CNY", R.drawable.wwww_flag_cny));
        listOfCurrencyCodes.add(GetCode("CVE", R.drawable.wwww_flag_cve));
        listOfCurrencyCodes.add(GetCode("XOF", R.drawable.wwww_flag_xof));
        listOfCurrencyCodes.add(GetCode("CLP", R.drawable.wwww_flag_clp));
        listOfCurrencyCodes.add(GetCode("KMF", R.drawable.wwww_flag_kms));
        listOfCurrencyCodes.add(GetCode("HRK", R.drawable.wwww_flag_hrk));
        listOfCurrencyCodes.add(GetCode("CZK", R.drawable.wwww_flag_czk));
        listOfCurrencyCodes.add(GetCode("DKK", R.drawable.wwww_flag_dkk));
        listOfCurrencyCodes.add(GetCode("DOP", R.drawable.wwww_flag_dop));
        listOfCurrencyCodes.add(GetCode("EGP", R.drawable.wwww_flag_egp));
        listOfCurrencyCodes.add(GetCode("EEK", R.drawable.wwww_flag_eek));
        listOfCurrencyCodes.add(GetCode("FKP", R.drawable.wwww_flag_fkp));
        listOfCurrencyCodes.add(GetCode("HKD", R.drawable.wwww_flag_hkd));
        listOfCurrencyCodes.add(GetCode("INR", R.drawable.wwww_flag_inr));
        listOfCurrencyCodes.add(GetCode("GTQ", R.drawable.wwww_flag_gtq));
        listOfCurrencyCodes.add(GetCode("GYD", R.drawable.wwww_flag_gyd));
        listOfCurrencyCodes.add(GetCode("HNL", R.drawable.wwww_flag_hnl));
        listOfCurrencyCodes.add(GetCode("ISK", R.drawable.wwww_flag_isk));
        listOfCurrencyCodes.add(GetCode("IQD", R.drawable.wwww_flag_iqd));
        listOfCurrencyCodes.add(GetCode("JPY", R.drawable.wwww_flag_jpy));
        listOfCurrencyCodes.add(GetCode("JOD", R.drawable.wwww_flag_jod));
        listOfCurrencyCodes.add(GetCode("KES", R.drawable.wwww_flag_kes));
        listOfCurrencyCodes.add(GetCode("KWD", R.drawable.wwww_flag_kwd));
        listOfCurrencyCodes.add(GetCode("LVL", R.drawable.wwww_flag_lvl));
        listOfCurrencyCodes.add(GetCode("LSL", R.drawable.wwww_flag_lsl));
        listOfCurrencyCodes.add(GetCode("LYD", R.drawable.wwww_flag_lyd));
        listOfCurrencyCodes.add(GetCode("MOP", R.drawable.wwww_flag_mop));
        listOfCurrencyCodes.add(GetCode("MWK", R.drawable.wwww_flag_mwk));
        listOfCurrencyCodes.add(GetCode("MVR", R.drawable.wwww_flag_mvr));
        listOfCurrencyCodes.add(GetCode("MUR", R.drawable.wwww_flag_mur));
        listOfCurrencyCodes.add(GetCode("MDL", R.drawable.wwww_flag_mdl));
        listOfCurrencyCodes.add(GetCode("MAD", R.drawable.wwww_flag_mad));
        listOfCurrencyCodes.add(GetCode("NAD", R.drawable.wwww_flag_nad));
        listOfCurrencyCodes.add(GetCode("ANG", R.drawable.wwww_flag_ang));
        listOfCurrencyCodes.add(GetCode("NIO", R.drawable.wwww_flag_nio));
        listOfCurrencyCodes.add(GetCode("KPW", R.drawable.wwww_flag_kpw));
        listOfCurrencyCodes.add(GetCode("OMR", R.drawable.wwww_flag_omr));
        listOfCurrencyCodes.add(GetCode("PKR", R.drawable.wwww_flag_pkr));
        listOfCurrencyCodes.add(GetCode("PGK", R.drawable.wwww_flag_pgk));
        listOfCurrencyCodes.add(GetCode("PEN", R.drawable.wwww_flag_pen));
        listOfCurrencyCodes.add(GetCode("RON", R.drawable.wwww_flag_ron));
        listOfCurrencyCodes.add(GetCode("RWF", R.drawable.wwww_flag_rwf));
        listOfCurrencyCodes.add(GetCode("WST", R.drawable.wwww_flag_wst));
        listOfCurrencyCodes.add(GetCode("SAR", R.drawable.wwww_flag_sar));
        listOfCurrencyCodes.add(GetCode("SLL", R.drawable.wwww_flag_sll));
        listOfCurrencyCodes.add(GetCode("SKK", R.drawable.wwww_flag_skk));
        listOfCurrencyCodes.add(GetCode("SOS", R.drawable.wwww_flag_sos));
        listOfCurrencyCodes.add(GetCode("LKR", R.drawable.wwww_flag_lkr));
        listOfCurrencyCodes.add(GetCode("SDG", R.drawable.wwww_flag_sdg));
        listOfCurrencyCodes.add(GetCode("SEK", R.drawable.wwww_flag_sek));
        listOfCurrencyCodes.add(GetCode("TRY", R.drawable.wwww_flag_try));
        listOfCurrencyCodes.add(GetCode("TZS", R.drawable.wwww_flag_tzs));
        listOfCurrencyCodes.add(GetCode("TTD", R.drawable.wwww_flag_ttd));
        listOfCurrencyCodes.add(GetCode("AED", R.drawable.wwww_flag_aed));
        listOfCurrencyCodes.add(GetCode("VUV", R.drawable.wwww_flag_vuv));
        listOfCurrencyCodes.add(GetCode("YER", R.drawable.wwww_flag_yer));
        listOfCurrencyCodes.add(GetCode("ZWD", R.drawable.wwww_flag_zwd));
        listOfCurrencyCodes.add(GetCode("UZS", R.drawable.wwww_flag_uzs));
        listOfCurrencyCodes.add(GetCode("GHS", R.drawable.wwww_flag_ghs));

        // The sort runs before the common codes are inserted, so only the 139 codes above are put
        // in alphabetical order. The five leading entries and the not-set entry keep their fixed
        // positions.
        Collections.sort(listOfCurrencyCodes, new Comparator<GenericUIListModel>() {
            @Override
            public int compare(GenericUIListModel lhs, GenericUIListModel rhs) {
                // Compares the display names without regard to case. All codes here are upper-case
                // three-letter strings, so the result is plain alphabetical order: "AED" sorts
                // before "ALL" because 'E' comes before 'L'.
                return (lhs.ItemName.compareToIgnoreCase(rhs.ItemName));
            }
        });

        // add common currencies first
        listOfCurrencyCodes.add(0, GetCode("USD", R.drawable.wwww_flag_usd));
        listOfCurrencyCodes.add(1, GetCode("EUR", R.drawable.wwww_flag_eur));
        listOfCurrencyCodes.add(2, GetCode("UAH", R.drawable.wwww_flag_uah));
        listOfCurrencyCodes.add(3, GetCode("RUB", R.drawable.wwww_flag_rub));
        // Each insert shifts the sorted codes one place to the right. The indexes rise from 0 to
        // 4, so the head reads USD, EUR, UAH, RUB, PLN, and changing an index here changes that
        // order.
        listOfCurrencyCodes.add(4, GetCode("PLN", R.drawable.wwww_flag_pln));

        // The not-set entry is added after the sort and after the common codes, so it always lands
        // at the end, whatever its localized text would sort as.
        if (addNotSet) {
            // The label comes from a string resource rather than a currency code, and this is the
            // only place the context is used.
            GenericUIListModel code = GetCode(context.getString(R.string.NotSet), R.drawable.wwwww_flag_other);
            // Replaces the ItemId of 1 that GetCode sets, so this entry can be told apart from the
            // currency entries, which all carry 1.
            code.ItemId = -2;
            listOfCurrencyCodes.add(code);
        }

        return listOfCurrencyCodes;
    }

    /**
     * Builds one list entry: the code becomes the visible ItemName, the drawable id becomes
     * ImageResourceID, and ItemId is fixed at 1. It reads no other state.
     */
    private static GenericUIListModel GetCode(String currencyCode, int imageResource) {
        GenericUIListModel model = new GenericUIListModel();
        model.ItemName = currencyCode;
        model.ImageResourceID = imageResource;
        // Every currency entry gets the same ItemId, so entries differ only by the code in
        // ItemName.
        model.ItemId = 1;
        return model;
    }
}
