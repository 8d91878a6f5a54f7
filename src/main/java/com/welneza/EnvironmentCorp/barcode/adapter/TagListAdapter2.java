/*
 * Backs a list of scanned tag groups, one row per kind code and liquid code pair, counting each
 * pair's tags and splitting an entered total weight across them. addItem adds a row or raises its
 * count, and setMinus_1_KINDCODE lowers it and writes the grand tag count to
 * aa02_01_wbj_insu2.txtCount. Tapping a row's total weight opens a dialog. The confirmed value is
 * stored on the row and passed to rifreshCount, which recomputes the per-tag shares, writes them
 * into the shared aa02_01_wbj_insu2.AllTagLists entries and refreshes the
 * aa02_01_wbj_insu2.tag_alltotalcount label. Tapping the row number opens aa52_insu2item_detail1
 * with the row's codes. Several mutators change data without notifying, so callers use
 * notifiupdate or update afterwards to redraw.
 */
package com.welneza.EnvironmentCorp.barcode.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.welneza.EnvironmentCorp.enviroment.R;
import com.welneza.EnvironmentCorp.enviroment.aa02_01_wbj_insu2;
import com.welneza.EnvironmentCorp.enviroment.aa52_insu2item_detail1;
import com.welneza.EnvironmentCorp.enviroment.env_utils;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Rows live in mList in insertion order, and the list position serves as item id and as the index
 * for every position-based getter.
 */
public class TagListAdapter2 extends BaseAdapter {

    /**
     * addItem and update lock on this list, while the other members read and change it without
     * locking.
     */
    private ArrayList<TagListItem> mList;
    private LayoutInflater mInflater;
    private Timer mUpdater;

    public TagListAdapter2(Context context) {
        mInflater = (LayoutInflater)context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        mList = new ArrayList<TagListItem>();
        mUpdater = null;
    }

    /**
     * Notifies right after emptying, unlike setClearList, which leaves the view showing old rows
     * until the next notify.
     */
    public void clear()
    {mList.clear(); notifyDataSetChanged();}

    //입력 총중량이 0인것이 몇개인가 ?
    public int chk_zero_weight()
    {
           // Counts rows whose numeric total weight is still 0, which stays true for a row until
           // rifreshCount stores a nonzero weight. An exception ends the loop, and the count
           // reached so far is returned.
           int returnvalue=0;
        try
        {

            for (TagListItem itm : mList) {
                if (itm.getTotalWeight()==0){
                    returnvalue+=1;
                }

            }

        }
        catch(Exception e)
        {
        }
           return  returnvalue;
    }


    public void reSetCalc()
    {   //입력된 총중량을 조정한후에 다시 재 계산...
        // Each pass reruns the split for one row, so the AllTagLists shares, the total label and a
        // redraw are all redone once per row. A stored text that Double.parseDouble rejects throws
        // out of the loop and leaves later rows as they were.
        for (TagListItem itm : mList) {

             rifreshCount(itm.getProdkindCode(),itm.getmLiquidCode());
             itm.get입력받은총중량_();

        }

   }






    //리스트로우 삭제하기

    public void deleteItem(int index)
    {
        // An index outside the list is ignored, and nothing is notified, so the caller must
        // redraw.
        try {
            mList.remove(index);
        } catch (Exception ignored) {
        }
    }


    /**
     * A pair already listed only has its count raised by one. An unseen pair becomes a new row
     * with count 1. Codes are compared here as given, without trimming, and no redraw is
     * triggered.
     */
    public void addItem(String prodkindcode, String prodkindname, String liquidname, String liquidcode) {




        for (TagListItem itm : mList) {
            if (itm.getProdkindCode().equals(prodkindcode) & itm.getmLiquidCode().equals(liquidcode)) {
                itm.setCountUpdate();
                return;
            }
        }

        // The row number is one past the current size, so with three rows the new one gets listNo
        // 4.
        TagListItem itm = new TagListItem(mList.size() + 1, prodkindcode, prodkindname, liquidname, liquidcode);
        synchronized (mList) {
            mList.add(itm);
        }
    }


    public void notifiupdate()
    {
        notifyDataSetChanged();
    }


    public boolean isUpdate() {
        return (mUpdater != null);
    }

    private Runnable mDoUpdate = new Runnable() {
        @Override
        public void run() {
            update();
        }
    };

    /**
     * Notifies while holding the same lock that addItem takes on insert, so the notification is
     * not issued while such an insert is in progress.
     */
    public void update() {
        synchronized (mList) {
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return mList.size();
    }


    /**
     * Recomputes the row for a kind and liquid pair from its entered total weight. It splits that
     * weight across the row's tags, writes each share to the matching tags in
     * aa02_01_wbj_insu2.AllTagLists, and returns the sum of those shares. A pair with no row
     * returns "" and only sets the total weight label. The item count is at least 1 for listed
     * rows, so the division below never divides by zero.
     */
    public String rifreshCount(String kindcode, String liquidcode) {


        TagListItem itmx = null;

        for (TagListItem itm : mList) {

            // Both sides are trimmed, so codes with stray spaces still find their row.
            if ((itm.getProdkindCode()).trim().equals(kindcode.trim())) {
                if (itm.getmLiquidCode().trim().equals(liquidcode.trim())) {
                    itmx = itm;
                    break;
                }
            }
        }

        if (itmx == null) {
            aa02_01_wbj_insu2.tag_alltotalcount.setText(getAllTotalWeight());
            return "";
        }


        Double first_weight = 0.0;
        Double last_weight = 0.0;
        Double total_weight = 0.0;
        Double scaledFirstWeight = 0.0;
        Double scaledLastWeight = 0.0;
        String raw_weight = "";

        // The branch depends on whether the stored text has a decimal point. The dialog always
        // appends one, so only the constructor's initial "0" reaches the integer branch in this
        // adapter.
        if (itmx.get입력받은총중량_().trim().contains(".")) {

            Double tagcnt = (double) itmx.getCount();
            raw_weight = itmx.get입력받은총중량_();
            total_weight = Double.parseDouble(raw_weight);
            first_weight = total_weight / tagcnt;
            // The share is cut down, not rounded, to three decimals: 10 over 3 tags gives 3.3333…
            // and then 3.333.
            first_weight = Math.floor(1000.000 * first_weight)/1000.00;
            first_weight = Double.parseDouble(String.valueOf(first_weight));
            // The first count-1 tags get the floored share and the last tag absorbs the remainder.
            // For 10 over 3 tags, rest is 6.666 and last is 3.334, so the shares add back to 10.
            Double rest_weight = (double) Math.round(first_weight * (tagcnt - 1) * 1000) / 1000;
            last_weight = total_weight - (rest_weight);
            last_weight = (double) Math.round(last_weight * 1000) / 1000;
        } else {
            Double tagcnt = (double) itmx.getCount();
            raw_weight = itmx.get입력받은총중량_();
            total_weight = Double.parseDouble(raw_weight);
            first_weight = total_weight / tagcnt;
            first_weight = Math.floor(1000.000 * first_weight)/1000.00;
            // Drops the fraction so every share is whole. The text "0" gives 0 everywhere; a whole
            // 10 over 3 tags would give 3, 3 and 4.
            first_weight = (double) first_weight.intValue();
            first_weight = Double.parseDouble(String.valueOf(first_weight));
            Double rest_weight = (double) Math.round(first_weight * (tagcnt - 1) * 1000) / 1000;
            last_weight = total_weight - (rest_weight);
            last_weight = (double) Math.round(last_weight * 1000) / 1000;
        }


        // The row keeps the whole entered weight and the common share. The last tag's differing
        // share is written only to AllTagLists.
        itmx.setTotalWeight(total_weight);
        itmx.setSingleWeight(first_weight);
        notifiupdate();



        // Read after setTotalWeight, so the label already includes this row's new weight.
        String AllTotalWeight = getAllTotalWeight();
        aa02_01_wbj_insu2.tag_alltotalcount.setText(AllTotalWeight);


        //모든리스트목록에서 최초갯수와 마지막갯수를 넣어주는 코드
        String tkindcode = itmx.getProdkindCode();
        String tliquidcode = itmx.getmLiquidCode();
        int totalcnt = 0;
        // The first pass counts this pair's tags in AllTagLists, so the second pass can tell which
        // matching tag comes last in list order.
        for (int irow = 0; irow < aa02_01_wbj_insu2.AllTagLists.size(); irow++) {
            String tagKindCode = aa02_01_wbj_insu2.AllTagLists.get(irow).getKindCode().trim();
            String tagLiquidCode = aa02_01_wbj_insu2.AllTagLists.get(irow).getLiquidCode().trim();
            // Tag codes are trimmed before comparing, while the row's codes are compared as
            // stored.
            if (tagKindCode.trim().equals(tkindcode) & tagLiquidCode.trim().equals(tliquidcode)) {
                totalcnt = totalcnt + 1;
            }
        }


        int pluscnt = 0;
        Double finalSum = 0.0;
        for (int irow = 0; irow < aa02_01_wbj_insu2.AllTagLists.size(); irow++) {
            String tagKindCode = aa02_01_wbj_insu2.AllTagLists.get(irow).getKindCode().trim();
            String tagLiquidCode = aa02_01_wbj_insu2.AllTagLists.get(irow).getLiquidCode().trim();
            if (tagKindCode.equals(tkindcode) & tagLiquidCode.equals(tliquidcode)) {
                pluscnt += 1;
                // Shares are scaled by 1000, so for 10 over 3 tags the first two get 3333 and the
                // last 3334, up to floating-point error. The split used the row's count, but this
                // pass uses the tags actually matched, so any extra matching tags also get the
                // common share.
                if (pluscnt == totalcnt) {
                    scaledLastWeight = last_weight * 1000;
                    aa02_01_wbj_insu2.AllTagLists.get(irow).setSingleWeight(scaledLastWeight);
                    finalSum += (scaledLastWeight);
                } else {
                    scaledFirstWeight = first_weight * 1000;
                    aa02_01_wbj_insu2.AllTagLists.get(irow).setSingleWeight(scaledFirstWeight);
                    finalSum += (scaledFirstWeight);
                }


            }
        }

        // Returns the scaled sum as text, which is "0.0" when no tag matched.
        return String.valueOf(finalSum);
    }


    /**
     * Lowers the first matching row's count by one and removes the row when it reaches 0. It then
     * writes the sum of all remaining row counts to aa02_01_wbj_insu2.txtCount, for example 5 for
     * rows counting 2 and 3. Row codes are trimmed here, but the arguments are not.
     */
    public void setMinus_1_KINDCODE(String kindcode, String liquidcode) {
        for (TagListItem itm : mList) {

            if (itm.getProdkindCode().trim().equals(kindcode)) {
                if (itm.getmLiquidCode().trim().equals(liquidcode)) {
                    itm.setmCount(itm.getCount() - 1);
                    if (itm.getCount() == 0) {
                        mList.remove(itm);
                    }
                    notifyDataSetChanged();
                    // Leaving the loop right after a removal stops the for-each iterator from
                    // advancing over the changed list, which would throw
                    // ConcurrentModificationException.
                    break;
                }
            }
        }

        int mtotal = 0;
        for (TagListItem itmx : mList) {
            int itmcnt = itmx.getCount();
            mtotal = mtotal + itmcnt;
        }
        aa02_01_wbj_insu2.txtCount.setText(String.valueOf(mtotal));

    }


    /**
     * Leaves the view unnotified, unlike clear.
     */
    public void setClearList() {
        mList.clear();
    }

    /**
     * Matches on kind code alone, so when several liquids share a kind, only the first such row
     * gets the count. It redraws even when no row matched.
     */
    public void SetTabantotlacnt(int tabancount, String KindCode) {
        for (TagListItem itm : mList) {
            if (itm.getProdkindCode().equals(KindCode)) {
                itm.setmTabanCount(tabancount);
                break;
            }
        }
        notifiupdate();
    }


    /**
     * Returns the row's kind code rather than the row, since the row type is private to the
     * adapter.
     */
    public String getItem(int position) {
        return mList.get(position).getProdkindCode();
    }



    public double getSingleWeight(int position) {
        return mList.get(position).getSingleWeight();
    }

    public int getmTabanCount(int position) {
        return mList.get(position).getmTabanCount();
    }

    /**
     * Sums all rows' numeric total weights and formats the result with Double.toString, so rows of
     * 12.5 and 7.0 give "19.5".
     */
    public String getAllTotalWeight() {
        Double Alltotalweight = 0.0;
        for (TagListItem itmx : mList) {
            Alltotalweight = Alltotalweight + itmx.getTotalWeight();
        }

        return String.valueOf(Alltotalweight);
    }


    /**
     * Overwrites the row's weights and count directly, without recomputing tag shares or
     * redrawing.
     */
    public void setKindord(int position, double TotalWeight, double singleWeight, int tabancount) {

        mList.get(position).setTotalWeight(TotalWeight);
        mList.get(position).setSingleWeight(singleWeight);
        mList.get(position).setmTabanCount(tabancount);
    }


    public long getItemId(int position) {
        return position;
    }


    public String getProdkindName(int position) {
        return mList.get(position).getProdkindName();
    }

    public int getTagCount(int position) {
        return mList.get(position).getCount();
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        TagListViewHolder holder;
        // A row view is inflated only when no recycled one is offered. The holder built for it
        // stores itself as the view's tag, which the else branch reads back.
        if (convertView == null) {
            convertView = mInflater.inflate(
                    R.layout.item_tag_list410, parent, false);
            holder = new TagListViewHolder(convertView);
        } else {
            holder = (TagListViewHolder)convertView.getTag();
        }

        // Rebinding points the holder's itm1 at this position's row, so the click handlers created
        // once per view act on the row currently shown.
        holder.setItem(mList.get(position));
        return convertView;

    }

    /**
     * One row holds a kind and liquid pair, the number of tags counted for it, the entered total
     * weight as text and as a number, and the common per-tag share.
     */
    private class TagListItem {
        private String mProdkindName;
        private String mProdkindCode;
        private String mLiquidCode;
        private String mLiquidName;
        /**
         * Starts at 1 when the row is created; setMinus_1_KINDCODE removes a row once it falls to
         * 0.
         */
        private int mCount;

        private double mTotalWeight;      //수량x단종기준총중량을 여기에..
        private double mSingleWeight;     //단종기준 총중량을 여기에..

        /**
         * Set from outside through SetTabantotlacnt or setKindord and only displayed here.
         */
        private int mTabanCount;
        private int listNo;

        /**
         * rifreshCount parses this text and chooses its rounding by whether it contains a decimal
         * point.
         */
        private String 입력받은총중량_;



        public String get입력받은총중량_()
        {
            return this. 입력받은총중량_;
        }

        public void set입력받은총중량_(String para)
        {
            this.입력받은총중량_=para;
        }



        public String getmLiquidName() {
            return mLiquidName;
        }

        public String getmLiquidCode() {
            return mLiquidCode;
        }

        public String getProdkindName() {
            return mProdkindName;
        }

        public String getProdkindCode() {
            return mProdkindCode;
        }

        public int getCount() {
            return mCount;
        }

        public void setmTabanCount(int tabancount) {
            mTabanCount = tabancount;
        }

        public int getmTabanCount() {
            return mTabanCount;
        }

        public int getListNo() {
            return listNo;
        }

        public void setCountUpdate() {
            mCount = mCount + 1;
        }

        public double getTotalWeight() {
            return mTotalWeight;
        }

        public double getSingleWeight() {
            return mSingleWeight;
        }


        /**
         * A new row stands for its first scanned tag, with zero weights and the text "0", so
         * recomputing a fresh row yields zero shares.
         */
        public TagListItem(int listno, String prodkindcode, String prodkindname, String liquidname, String liquidcode) {

            mProdkindName = prodkindname;
            mProdkindCode = prodkindcode;
            mLiquidName = liquidname;
            mLiquidCode = liquidcode;
            mCount = 1;
            mTotalWeight = 0;
            mSingleWeight = 0;
            mTabanCount = 0;
            listNo = listno;
            입력받은총중량_="0";
        }

        public void setmCount(int mCount) {
            this.mCount = mCount;
        }

        public void setTotalWeight(double n) {
            this.mTotalWeight = n;
        }

        public void setSingleWeight(double n) {
            this.mSingleWeight = n;
        }


    }


    /**
     * Caches the row's text views and owns its click handlers, all built once per inflated view.
     */
    private class TagListViewHolder {

        private TextView tv_kindname;
        private TextView tv_liquidname;
        private TextView tv_count;

        private TextView tv_totalweight;
        private TextView tv_singleweight;


        private TextView lst_tv_tabancnt;

        private TextView lst_tv_no;

        /**
         * Holds the row most recently bound; the click handlers read it at click time, not when
         * they were created.
         */
        TagListItem itm1;


        /**
         * Length of the input text at the previous change, used to tell typing from deletion.
         */
        private int 기존문자열사이즈=0;


        public void setItem(TagListItem item) {
            itm1 = item;

            tv_kindname.setText(item.getProdkindName());
            tv_liquidname.setText(item.getmLiquidName());
            tv_count.setText(Integer.toString(item.getCount()) );


            // Weights go through String.valueOf on a double, so zero shows as "0.0".
            tv_totalweight.setText(String.valueOf(item.getTotalWeight()));
            tv_singleweight.setText(String.valueOf(item.getSingleWeight()) );
            lst_tv_tabancnt.setText(String.valueOf(item.getmTabanCount()));
        }

        public TagListViewHolder(View v) {


            tv_kindname = (TextView)v.findViewById(R.id.tv_kindname);
            tv_liquidname = (TextView)v.findViewById(R.id.tv_liquidname);
            tv_count = (TextView)v.findViewById(R.id.tv_count);

            tv_totalweight = (TextView)v.findViewById(R.id.tv_totalweight);
            tv_singleweight = (TextView)v.findViewById(R.id.tv_singleweight);

            // setItem never gives lst_tv_no any text; the view is used only as the tap target for
            // the detail screen.
            lst_tv_no = (TextView)v.findViewById(R.id.lst_tv_no);

            lst_tv_tabancnt= (TextView)v.findViewById(R.id.lst_tv_tabancnt);


            lst_tv_no.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mInflater.getContext(), aa52_insu2item_detail1.class);

                    // The detail screen receives the row's kind code, kind name and liquid code
                    // under the keys KINDCODE, KINDNAME and LIQUIDCODE.
                    intent.putExtra("KINDCODE", itm1.getProdkindCode());
                    intent.putExtra("KINDNAME", itm1.getProdkindName());
                    intent.putExtra("LIQUIDCODE", itm1.getmLiquidCode());

                    mInflater.getContext().startActivity(intent);

                }
            });




            tv_totalweight.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    env_utils.playOnce(mInflater.getContext(), R.raw._01);

                    AlertDialog.Builder alBuilder ;
                    alBuilder = new AlertDialog.Builder(mInflater.getContext(),R.style.MyAlertDialogStyle);
                    alBuilder.setIcon(R.drawable.img_white_01);


                    String msg1;

                    msg1= (itm1.getProdkindName());
                    // 제목셋팅
                    alBuilder.setTitle(msg1);

                    msg1="총중량을 입력 하세요";
                    // AlertDialog 셋팅
                    alBuilder.setMessage(msg1);

                    final EditText et = new EditText(mInflater.getContext());
                    // The new field starts empty, whatever an earlier dialog left.
                    기존문자열사이즈 = 0;

                    et.addTextChangedListener(new TextWatcher() {
                        @Override
                        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                        }

                        @Override
                        public void onTextChanged(CharSequence s, int start, int before, int count) {

                            // Only a longer text counts as typing, and its last character picks
                            // the sound. Digits 1 to 9 each play their own clip, while 0, a point
                            // or a deletion play nothing.
                            if (기존문자열사이즈 < s.length()) {
                                String str = s.toString().substring(s.length() - 1);
                                if (str.trim().equals("1")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._1);
                                }
                                if (str.trim().equals("2")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._2);
                                }
                                if (str.trim().equals("3")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._3);
                                }
                                if (str.trim().equals("4")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._4);
                                }
                                if (str.trim().equals("5")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._5);
                                }
                                if (str.trim().equals("6")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._6);
                                }
                                if (str.trim().equals("7")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._7);
                                }
                                if (str.trim().equals("8")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._8);
                                }
                                if (str.trim().equals("9")) {
                                    env_utils.playOnce(mInflater.getContext(), R.raw._9);
                                }
                            }
                            // Updated on every change, deletions included, so the next comparison
                            // is against the current length.
                            기존문자열사이즈 = s.length();
                        }

                        @Override
                        public void afterTextChanged(Editable s) {

                        }
                    });



                    et.setRawInputType(Configuration.KEYBOARD_QWERTY);


                    et.setTextColor(Color.parseColor("#cd5c5c"));

                    et.setTypeface(et.getTypeface(), Typeface.BOLD);
                    et.setTextSize(36.00f);
                    et.setGravity(Gravity.CENTER);
                    et.setLines(1);
                    et.setWidth(et.getWidth() + 50);
                    et.setSingleLine();
                    et.requestFocus();


                    InputMethodManager imm = (InputMethodManager) mInflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Forces the soft keyboard open so a value can be typed as soon as the dialog
                    // appears.
                    imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);


                    alBuilder.setView(et);


                    //****************************************************************************************************************************
                    // 확인 버튼 설정
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            InputMethodManager imm = (InputMethodManager) mInflater.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            // The keyboard is hidden before validation, so it closes whether the
                            // input is accepted or rejected.
                            imm.hideSoftInputFromWindow(et.getWindowToken(),0);

                            try {



                                // Empty input is sent to the catch block, so it gets the same
                                // error dialog as a number that fails to parse.
                                if (et.getText().toString().trim().length()==0)
                                {
                                    throw new Exception("입력값이 없습니다.");
                                }


                                String raw_weight;
                                raw_weight = et.getText().toString().trim();

                                // A point is appended to a whole number, turning 10 into "10.".
                                // Double.parseDouble reads that as 10.0, and rifreshCount then
                                // takes its decimal branch.
                                if (!raw_weight.contains("."))
                                {
                                    raw_weight=raw_weight+".";

                                }


                                // Stored before recomputing, because rifreshCount reads the weight
                                // from the row rather than taking it as an argument.
                                itm1.set입력받은총중량_(raw_weight);

                                // The recompute runs through the adapter held in
                                // aa02_01_wbj_insu2.tagListAdapter2, which finds the row again by
                                // its kind and liquid codes.
                                aa02_01_wbj_insu2.tagListAdapter2.rifreshCount(itm1.getProdkindCode(), itm1.getmLiquidCode());

                                env_utils.playOnce(mInflater.getContext(), R.raw.wav_succ2);

                                dialog.dismiss();


                            } catch (Exception e) {
                                AlertDialog.Builder builder3;
                                builder3 = new AlertDialog.Builder(mInflater.getContext(), R.style.MyAlertDialogStyle);
                                builder3.setMessage("중량오류!\n다시입력하세요");

                                builder3.setPositiveButton("[확인]",
                                        new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                            }
                                        });


                                AlertDialog dialog3 = builder3.show();

                                // The message view exists only once the dialog is shown, so its
                                // text size is set afterwards.
                                TextView messageText1 = (TextView) dialog3.findViewById(android.R.id.message);
                                messageText1.setTextSize(42);
                            }

                        }
                    };

                    //****************************************************************************************************************************
                    DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // 그냥 창을 닫음
                            dialog.dismiss();
                        }
                    };
                    //****************************************************************************************************************************
                    alBuilder.setPositiveButton("[완료]", listener);
                    alBuilder.setNeutralButton("[취 소]", cancelListener);

                    AlertDialog alertDialog = alBuilder.show();
                    TextView messageText = (TextView) alertDialog.findViewById(android.R.id.message);
                    // The same enlargement as the error dialog, applied after show for the same
                    // reason.
                    messageText.setTextSize(38);




                }
            });

            // Storing the holder on the view lets getView reuse it, with its handlers, when the
            // view is recycled.
            v.setTag(this);
        }
    }
}
