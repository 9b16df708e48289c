/*
 * Shows the details of one investment return item that arrives as a serializable intent extra.
 * initViews looks up the title bar, an agreement button in the bar's edit slot, and the detail
 * text views. bindData then reads the item and fills the views: amounts are parsed as doubles and
 * formatted with the "###,###.##" pattern, and status codes are mapped to string resources.
 * Without an item, the views keep their layout text and the agreement button does nothing.
 */
package com.beltalin.p2p.userinfo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.R;

import data.InvestReturnItem;
import util.AppUtils;

public class InvestReturnInfoActivity extends BaseActivity {
    
    Context context;
    
    InvestReturnItem returnItem = null;
    
    TextView periodView;
    TextView investAmtView;
    TextView statusView;
    TextView overdueStatusView;
    TextView corpusAmtView;
    TextView interestAmtView;
    TextView serviceFeeView;
    TextView overdueInterestView;
    TextView totalAmtView;
    TextView preRepayDateView;
    TextView repayDateView;
    TextView agreementView;
    
    /**
     * Indexed by overdue status minus one, so statuses 1, 2 and 3 map to entries 0, 1 and 2.
     */
    private int[] overdueStatusTexts = new int[] {
            R.string.over_due_status0,
            R.string.over_due_status1,
            R.string.over_due_status2
    };
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.list_item_invest_return_temp);
        
        initViews();
        bindData();
    }

    private void initViews() {
        TextView titleView = (TextView) findViewById(R.id.bar_title);
        titleView.setText(R.string.invest_return_detail);
        // Back is wired through ReturnBackListener, which is given this activity.
        findViewById(R.id.back_btn).setOnClickListener(new ReturnBackListener(this));
        
        agreementView = (TextView) findViewById(R.id.bar_edit);
        agreementView.setText(R.string.invest_agreement);
        // The bar's edit slot is reused as the agreement button and made visible even before any
        // item is known.
        agreementView.setVisibility(View.VISIBLE);
        
        periodView = (TextView) findViewById(R.id.peroid);
        investAmtView = (TextView) findViewById(R.id.investAmt);
        statusView = (TextView) findViewById(R.id.status);
        overdueStatusView = (TextView) findViewById(R.id.overdue_status);
        corpusAmtView = (TextView) findViewById(R.id.corpus_amt);
        interestAmtView = (TextView) findViewById(R.id.interest_amt);
        serviceFeeView = (TextView) findViewById(R.id.service_fee);
        overdueInterestView = (TextView) findViewById(R.id.overdue_interest);
        totalAmtView = (TextView) findViewById(R.id.total_amt);
        preRepayDateView = (TextView) findViewById(R.id.pre_repay_date);
        repayDateView = (TextView) findViewById(R.id.repay_date);
        
    }
    
    private void bindData() {
        context = this;
        Intent intent = getIntent();
        if(intent != null) {
            // The item is read only under the key "extra_invest_return_item"; a missing extra
            // leaves returnItem null.
            returnItem = (InvestReturnItem) intent.getSerializableExtra("extra_invest_return_item");
        }
        if(returnItem != null) {
            periodView.setText(context.getString(R.string.peroid_detail, returnItem.getPeriod()));
            investAmtView.setText(context.getString(R.string.need_invest_money, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getInvestAmount()), "###,###.##")));
            // Only status 0 maps to the first text; any other value shows the second.
            statusView.setText(returnItem.getStatus() == 0 ? R.string.cash_back_status0 : R.string.cash_back_status1);
            int overdueStatus = returnItem.getOverdueStatus();
            // For example, status 2 shows overdueStatusTexts[1]. Status 0 or 4 fails the range
            // check and leaves the view's text unchanged.
            if(overdueStatus > 0 && overdueStatus <= 3) {
                overdueStatusView.setText(overdueStatusTexts[overdueStatus - 1]);
            }
            corpusAmtView.setText(context.getString(R.string.need_invest_money, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getCorpusAmount()), "###,###.##")));
            interestAmtView.setText(context.getString(R.string.need_invest_money, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getInterestAmount()), "###,###.##")));
            // Unlike the other amounts, the service fee is wrapped in the money_str format.
            serviceFeeView.setText(context.getString(R.string.money_str, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getServiceFee()), "###,###.##")));
            overdueInterestView.setText(context.getString(R.string.need_invest_money, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getOverdueInterest()), "###,###.##")));
            totalAmtView.setText(context.getString(R.string.need_invest_money, 
                    AppUtils.formatNumber(Double.parseDouble(returnItem.getTotalAmount()), "###,###.##")));
            preRepayDateView.setText(returnItem.getPreRepayDate());
            
            // An empty repay date and the literal string "null" both show as blank.
            repayDateView.setText(TextUtils.isEmpty(returnItem.getRepayDate())
                    || returnItem.getRepayDate().equals("null") ? 
                    "" : returnItem.getRepayDate());
            // The agreement click handler is attached only when an item was loaded.
            agreementView.setOnClickListener(new AgreementClickListener(this));
        }
    }
    
   
}
