/*
 * Withdrawal screen: it shows the cash balance, fetches and shows the withdrawal fee rule, and
 * shows the user's bank card or a link to add one. It checks the entered amount and asks for
 * confirmation before sending the request through IBank. Both network calls are tagged with TAG,
 * and onDestroy hands that tag to the application to cancel pending requests. A text watcher on
 * the amount field keeps at most two decimals and normalises a leading dot or leading zero.
 */
package com.beltalin.p2p.userinfo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.beltalin.p2p.BaseActivity;
import com.beltalin.p2p.P2PApplication;
import com.beltalin.p2p.R;
import com.beltalin.p2p.entity.FeeRate;
import com.beltalin.p2p.entity.IBank;
import com.beltalin.p2p.entity.IBankImpl;
import com.beltalin.p2p.entity.Types;
import com.beltalin.p2p.entity.User;
import com.beltalin.p2p.tast.CallBackListener;
import com.beltalin.p2p.util.Util;

import java.text.DecimalFormat;

/**
 * 提现
 */
public class WithDrawActivity extends BaseActivity implements View.OnClickListener
{
    /**
     * Used as the request tag for queryFee and withdraw, and again in onDestroy.
     */
    private static final String TAG = WithDrawActivity.class.getSimpleName();

    private User                mUser;
    private Context             mContext;
    /**
     * One instance serves both calls; after queryFee reports success, the fee rule is read back
     * from it with getFeeRate.
     */
    private IBank               mIbank;

    private TextView            mWithDrawHint;
    private EditText            mMoney;
    private View                mBankView;
    private ImageView           mPic;
    private TextView            mBankInfo;
    private TextView            mFeeRateTv;

    private FeeRate             mFeeRate;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);

        initView();
        initData();
    }

    private void initView()
    {
        findViewById(R.id.back_btn).setOnClickListener(this);
        ((TextView) findViewById(R.id.bar_title)).setText(R.string.withdraw);

        mMoney = (EditText) findViewById(R.id.money);
        // Calling setText inside onTextChanged runs this watcher again on the corrected text, so
        // each rule must leave text that the other rules accept.
        mMoney.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {

                if (s.toString().contains("."))
                {
                    // This counts the digits after the dot. For "12.345" that is 6 - 1 - 2 = 3,
                    // which is more than 2, so the text is cut to "12.34" and the cursor moves to
                    // the end.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2)
                    {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 3);
                        mMoney.setText(s);
                        mMoney.setSelection(s.length());
                    }
                }
                // substring(0) is the whole string, so this matches text that is only a dot. "."
                // becomes "0." with the cursor after the dot.
                if (s.toString().trim().substring(0).equals("."))
                {
                    s = "0" + s;
                    mMoney.setText(s);
                    mMoney.setSelection(2);
                }

                // A leading zero may only be followed by a dot. "05" is reset to "0" with the
                // cursor at 1, while "0.5" is kept.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1)
                {
                    if (!s.toString().substring(1, 2).equals("."))
                    {
                        mMoney.setText(s.subSequence(0, 1));
                        mMoney.setSelection(1);
                        return;
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        mWithDrawHint = (TextView) findViewById(R.id.withdraw_hint);

        mBankInfo = (TextView) findViewById(R.id.bank_info);
        mPic = (ImageView) findViewById(R.id.pic);
        mBankView = findViewById(R.id.bank_view);
        mBankView.setOnClickListener(this);

        mFeeRateTv = (TextView) findViewById(R.id.fee_rate);

        findViewById(R.id.submit_btn).setOnClickListener(this);
    }

    private void initData()
    {
        mUser = P2PApplication.getInstance().getCurrentUser();
        mContext = this;

        mIbank = new IBankImpl();

        // Groups thousands and always shows two decimals; for example 1234567.5 becomes
        // "1,234,567.50" and 0.5 becomes "0.50".
        DecimalFormat df = new DecimalFormat("###,##0.00");
        String balance = df.format(Double.parseDouble(mUser.getCashBalance()));
        mWithDrawHint.setText(mContext.getString(R.string.withdraw_hint, balance));

        // 初始化提现费率
        getFeeRate();

        // With a card on file, the row shows the bank name and the card's last five characters,
        // and it cannot be clicked. For a number ending in "12345678" the suffix is "45678", so
        // the number needs at least five characters.
        if (!TextUtils.isEmpty(mUser.getBankCardNo()))
        {
            String bankName = Types.getBankName(mContext, mUser.getBankCode());
            String cardNo = mUser.getBankCardNo();
            String subBankNum = mContext.getString(R.string.sub_bank_num, cardNo.substring(cardNo.length() - 5));
            mBankInfo.setText(bankName + "  " + subBankNum);
            mBankView.setClickable(false);
            mPic.setVisibility(View.GONE);
        }
        else
        {
            mBankInfo.setText(R.string.add_bank);
            mBankView.setClickable(true);
            mPic.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The fee text is filled in asynchronously. Type 0 shows only the rate, type 1 shows the rate
     * with its maximum and minimum, and any other type or an error response leaves the text as it
     * was.
     */
    private void getFeeRate()
    {

        mIbank.queryFee("withdraw_fee", new CallBackListener()
        {
            @Override
            public void onResponseOK()
            {
                if (mFeeRate != null)
                {
                    mFeeRate = null;
                }
                mFeeRate = mIbank.getFeeRate();
                if (mFeeRate != null)
                {
                    if (mFeeRate.getType() == 0)
                    {
                        mFeeRateTv.setText(mContext.getString(R.string.fee_rate0, mFeeRate.getRate()));
                    }
                    else if (mFeeRate.getType() == 1)
                    {
                        mFeeRateTv.setText(mContext.getString(R.string.fee_rate1, mFeeRate.getRate(), mFeeRate.getMaxValue(), mFeeRate.getMinValue()));
                    }
                }
            }

            @Override
            public void onResponseErro(int erroid)
            {

            }
        }, TAG);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
            case R.id.submit_btn:
                // The confirmation dialog appears only after the amount and the bank card pass the
                // checks.
                if (checkBeforSubmit())
                {
                    showDialog();
                }
                break;
            case R.id.bank_view:
                // Reachable only when no card is on file, because initData makes the row clickable
                // only in that case.
                Intent intent = new Intent(this, BankCardAddActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.left_enter, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Rejects an amount that is empty, fails Util.isFloat or is not above zero, and shows a toast
     * and focuses the field. A missing bank card also returns false, but with no message.
     */
    private boolean checkBeforSubmit()
    {
        boolean flag = true;
        String money = mMoney.getText().toString();
        if (TextUtils.isEmpty(money) || !Util.isFloat(money) || (Double.parseDouble(money) <= 0))
        {
            flag = false;
            mMoney.requestFocus();
            Util.showToast(mContext, R.string.error_money);
        }
        else
        {
            if (TextUtils.isEmpty(mUser.getBankCardNo()))
            {// 没有银行卡
                flag = false;
            }
        }
        return flag;
    }

    private void showDialog()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        // The message shows the amount exactly as typed.
        builder.setMessage(mContext.getString(R.string.withdraw_dialog, mMoney.getText().toString()));
        builder.setNegativeButton(R.string.btn_cancel, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
            }
        });
        builder.setPositiveButton(mContext.getString(android.R.string.ok), new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                dialog.dismiss();
                submit();
            }
        });
        builder.create().show();
    }

    private void submit()
    {
        // Sends the typed amount string with the user's token and name. Success shows a toast and
        // closes the screen; an error response is handled by nothing here.
        mIbank.withdraw(mUser.getToken(), mUser.getUserName(), mMoney.getText().toString(), new CallBackListener()
        {
            @Override
            public void onResponseOK()
            {
                Toast.makeText(mContext, R.string.withdraw_ok, Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onResponseErro(int erroid)
            {
            }
        }, TAG);
    }

    /**
     * Every close, including the one after a successful withdrawal, plays the right-exit
     * animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(0, R.anim.right_exit);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Passes TAG so the requests this screen started under that tag are the ones cancelled.
        P2PApplication.getInstance().cancelPendingRequests(TAG);
    }
}
