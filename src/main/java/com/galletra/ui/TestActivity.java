/*
 * Manual test screen for order payment. onCreate shows the current token from BaseProcess.
 * on_test_submit reads an order id, a pay method and a balance from text fields and runs a
 * PayOrderProcess. When it responds, the parameter string it produced is handed to AliPay.pay, and
 * both the parameter and the result are logged.
 */
package com.galletra.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.android.app.sdk.AliPay;
import com.galletra.R;
import com.galletra.model.Order;
import com.galletra.protocol.BaseProcess;
import com.galletra.protocol.ResponseListener;
import com.galletra.protocol.order.PayOrderProcess;
import com.galletra.ui.base.BaseActivity;
import com.galletra.util.Const;

public class TestActivity extends BaseActivity {

    LinearLayout layout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.test_layout);

        layout = (LinearLayout) getLayoutInflater().inflate(R.layout.test_layout, null);

        TextView txt = (TextView) findViewById(R.id.test_txt_token);

        txt.setText(BaseProcess.getToken());
    }
    
    /**
     * Button handler. If the pay method or balance is not an integer, it logs the error and
     * returns before any request is made.
     */
    public void on_test_submit(View v)
    {
        final PayOrderProcess process = new PayOrderProcess();
        Order order = new Order();
        
        final TextView txt = (TextView) findViewById(R.id.test_pay_oid);
        // The order id is taken as raw text, so an empty field becomes an empty id.
        order.setId(String.valueOf(txt.getText()));

        final TextView txt1 = (TextView) findViewById(R.id.test_pay_method);
        try {
            order.setPayMethod(Integer.parseInt(txt1.getText().toString()));

            final TextView txt2 = (TextView) findViewById(R.id.test_pay_balance);
            process.setBalance(Integer.parseInt(txt2.getText().toString()));
        } catch (NumberFormatException e) {
            Log.d("test", "invalid pay method or balance", e);
            return;
        }
        
        process.setOrder(order);
        
        process.run(new ResponseListener(){
            @Override
            public void onResponse(String requestId) {
                
                // getParam is read inside the response callback, once the process has run.
                String param = process.getParam();
                
                Log.d("test", "alipay param " + param);
                
                String result = new AliPay(Const.Application.getCurrentActivity(), Const.Application.getHandler()).pay(param);
                
                Log.d("test", "alipay result " + result);
                
            }});
    }
}
