package com.welneza.EnvironmentCorp.enviroment;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

//전체 태그 상세 리스트창
public class aa02_01_wbj_insu2_detail extends AppCompatActivity
{
    //세팅 값
    Context context;

    //리스트뷰와 아답터
    ListView listview34;
    ListViewAdapter adapter;


    /**
     * Shows the tags passed in the intent. The only way out is the close button, since back is
     * ignored.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.aa02_01_wbj_insu2_detail);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        context = this;

        //인텐트 데이터 가져오기
        Intent getIntent = getIntent();
        ArrayList<aa02_01_wbj_insu2.AllTagList> alltagvalues = new ArrayList<>();
        // The sender must always put "AllTagLists": getParcelableArrayListExtra returns null when
        // the extra is absent, and the loop below would then throw. The empty list created above
        // is discarded.
        alltagvalues = getIntent.getParcelableArrayListExtra("AllTagLists");

        //리스트 다시 사용함
        //------------------------------------------------------------------------------------
        //아답터 생성
        adapter = new ListViewAdapter();
        //인텐트에서 가져온 리스트 사용
        for(aa02_01_wbj_insu2.AllTagList alltagvalue : alltagvalues)
        {
            // kindCode is stored but never shown in a row.
            adapter.addItem(alltagvalue.getTagValue(), alltagvalue.getKindCode(), alltagvalue.getKindName(), alltagvalue.getLiquidName(), alltagvalue.getSingleWeight());
        }
        listview34 = (ListView) findViewById(R.id.listview34);
        listview34.setAdapter(adapter);

        adapter.notifyDataSetChanged();

        //액티비티 닫기 버튼
        Button btn_wbj_detail_close = (Button) findViewById(R.id.btn_wbj_detail_close);
        btn_wbj_detail_close.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The click sound starts and finish() follows at once, without waiting for the
                // sound to end. The player is released when the sound ends.
                final MediaPlayer douMP = MediaPlayer.create(context, R.raw.wav_btnclick2);
                douMP.setOnCompletionListener(MediaPlayer::release);
                douMP.start();
                finish();
            }
        });
    } //------------------- 틀 끝

    //액티비티 종료방지
    @Override
    public void onBackPressed()
    {
    }

    /**
     * 아답터 생성
     */
    public class ListViewAdapter extends BaseAdapter
    {
        // Adapter에 추가된 데이터를 저장하기 위한 ArrayList
        private ArrayList<AllTagList5> listViewItemList = new ArrayList<AllTagList5>();

        // ListViewAdapter의 생성자
        public ListViewAdapter()
        {

        }

        // Adapter에 사용되는 데이터의 개수를 리턴. (필수)
        @Override
        public int getCount() {
            return listViewItemList.size();
        }

        // position에 위치한 데이터를 화면에 출력하는데 사용될 View를 리턴. (필수)
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Context context = parent.getContext();

            // "item_tag_list3" Layout을 inflate하여 convertView 참조 획득.
            if (convertView == null)
            {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = inflater.inflate(R.layout.item_tag_list3, parent, false);
            }

            // 화면에 표시될 View(Layout이 inflate된)으로부터 위젯에 대한 참조 획득
            TextView tv_TagValue5 = convertView.findViewById(R.id.tv_TagValue5);
            TextView tv_kindName5 = convertView.findViewById(R.id.tv_kindname5);
            TextView tv_liquidName5 = convertView.findViewById(R.id.tv_liquidname5);
            TextView tv_SingleWeight5 = convertView.findViewById(R.id.tv_singleweight5);
            // Data Set(listViewItemList)에서 position에 위치한 데이터 참조 획득
            AllTagList5 listViewItem = listViewItemList.get(position);

            // 아이템 내 각 위젯에 데이터 반영
            tv_TagValue5.setText(listViewItem.getTagValue());
            tv_kindName5.setText(listViewItem.getKindName());
            tv_liquidName5.setText(listViewItem.getLiquidName());
            // A null weight is shown as the text "null".
            tv_SingleWeight5.setText(String.valueOf(listViewItem.getSingleWeight()));

            return convertView;
        }

        // 지정한 위치(position)에 있는 데이터와 관계된 아이템(row)의 ID를 리턴. (필수)
        @Override
        public long getItemId(int position) { return position; }

        // 지정한 위치(position)에 있는 데이터 리턴
        @Override
        public Object getItem(int position) { return listViewItemList.get(position); }

        // 아이템 데이터 추가를 위한 함수. 개발자가 원하는대로 작성 가능.
        public void addItem(String tagValue, String kindCode, String kindName, String liquidName, Double singleWeight)
        {
            AllTagList5 item = new AllTagList5(tagValue, kindCode, kindName, liquidName, singleWeight);
            listViewItemList.add(item);
        }

    }  //------------- 아답터 생성 클래스 끝

    /**
     * Row data for the detail list. singleWeight is a boxed Double and may be null, while the
     * setter only takes a primitive.
     */
    public static class AllTagList5
    {
        private String tagValue;
        private String kindCode;
        private String kindName;
        private String liquidName;
        private Double singleWeight;

        public AllTagList5(String _tagvalue, String _kindcode, String _kindname, String _liquidname, Double _singleweight)
        {
            this.tagValue = _tagvalue;
            this.kindCode = _kindcode;
            this.kindName = _kindname;
            this.liquidName = _liquidname;
            this.singleWeight = _singleweight;
        }

        public String getLiquidName() {
            return liquidName;
        }

        public String getTagValue() {
            return tagValue;
        }

        public String getKindCode() {
            return kindCode;
        }

        public void setSingleWeight(double singleWeight)
        {
            this.singleWeight = singleWeight;
        }

        public Double getSingleWeight()
        {
            return singleWeight;
        }

        public String getKindName()
        {
            return kindName;
        }
    }

}  //-------클래스 끝
